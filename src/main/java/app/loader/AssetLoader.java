/*
 * Loads an asset for a caller and hands results back through a LoaderCallback. The constructor
 * picks a byte array from VersionBytes by platform API level. openAsset opens an asset through a
 * file descriptor, tells the callback when the asset is stored compressed, and returns null on any
 * missing-file failure. postEvent wraps each event in an ActionRunnable of kind 0, so
 * callback.onEvent runs on the given executor rather than the caller's thread.
 */
package app.loader;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader {

    public final Executor executor;
    public final LoaderCallback callback;    // 결과 전달 콜백
    public final File file;
    public final String assetName;           // asset 엔트리명
    public AssetEntry[] fileSizes;
    public byte[] buffer;
    public boolean compressed = false;
    public final byte[] sdkBytes;            // API 레벨별 바이트 배열 (해당 없으면 null)

    public AssetLoader(AssetManager am, Executor executor, LoaderCallback cb,
                    String assetName, File outFile) {
        this.executor = executor;
        this.callback = cb;
        this.assetName = assetName;
        this.file = outFile;

    // 플랫폼 API 레벨에 맞는 바이트 배열 선택
        int api = Build.VERSION.SDK_INT;
        byte[] pickedBytes = null;
        // TIRAMISU is API 33, so levels 26 to 34 get an array and any other level leaves sdkBytes
        // null; e.g. API 33 takes sdk31, API 35 takes nothing.
        if (api >= 26 && api <= (Build.VERSION_CODES.TIRAMISU + 1)) {
            switch (api) {
                case 26:
                    pickedBytes = VersionBytes.sdk26;
                    break;
                case 27:
                    pickedBytes = VersionBytes.sdk27;
                    break;
                case 28:
                // API 28, 29 and 30 share one array.
                case 29:
                case 30:
                    pickedBytes = VersionBytes.sdk28;
                    break;
                // API 31 and 32 fall through to the same array as the default, which covers 33 and
                // 34.
                case Build.VERSION_CODES.S:
                case Build.VERSION_CODES.S_V2:
                default:
                    pickedBytes = VersionBytes.sdk31;
                    break;
            }
        }

        this.sdkBytes = pickedBytes;
}

    public final FileInputStream openAsset(AssetManager am, String name) throws IOException {
        try {
            // The platform's openFd throws FileNotFoundException for assets stored compressed, and
            // its message mentions that; other IOExceptions propagate to the caller.
            AssetFileDescriptor afd = am.openFd(name);
            return afd.createInputStream();
        } catch (FileNotFoundException ex) {
            // 압축된 asset은 열 수 없으므로 콜백에 알린다
            String errMsg = ex.getMessage();
            // Only the compressed case reaches onFailed; a missing asset returns null with no
            // callback.
            if (errMsg != null && errMsg.contains("compressed")) {
                callback.onFailed();
            }
            // Callers must check for null before reading.
            return null;
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  LoaderCallback 래퍼
    // ─────────────────────────────────────────────────────────────
    public final void postEvent(int type, Serializable data) {
        // Kind 0 makes ActionRunnable.run cast the owner to AssetLoader and call its callback with
        // this type and data.
        Runnable action = new ActionRunnable(this, type, data, 0);
        executor.execute(action);
    }
}
