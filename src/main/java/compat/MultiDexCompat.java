package compat;

/**
 * Stand-in for androidx.multidex.MultiDex's private IS_VM_MULTIDEX_CAPABLE: true when the VM
 * (ART, version 2.1 or later) loads secondary dex files itself.
 */
public final class MultiDexCompat {
    public static final boolean IS_VM_MULTIDEX_CAPABLE = isVmMultidexCapable(System.getProperty("java.vm.version"));

    static boolean isVmMultidexCapable(String versionString) {
        if (versionString == null) {
            return false;
        }
        String[] parts = versionString.split("[.+_-]");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
