package app.loader;

/**
 * {@code AssetLoader}의 결과를 전달받는 콜백 인터페이스입니다.
 */
public interface LoaderCallback {
    /** 결과 이벤트. */
    void onEvent(int type, Object data);

    /** 오류 시 콜백 */
    void onFailed();
}
