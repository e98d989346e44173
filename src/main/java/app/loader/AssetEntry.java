package app.loader;

/**
 * One dex entry of a baseline profile read by AssetLoader (profileinstaller keeps its own
 * DexProfileData package-private). AssetLoader only holds an array of them.
 */
public final class AssetEntry {
}
