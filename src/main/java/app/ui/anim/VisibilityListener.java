package app.ui.anim;

import android.view.View;

import anim.AnimationCallback;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import widget.ViewWrapper;

/**
 * 애니메이션 리스너.
 * kind 0: AnimatorSetState의 애니메이션 개수만큼 종료를 세어, 마지막 하나가 끝났을 때만 콜백을 호출한다.
 * kind 1: 시작 시 뷰를 보이게 하고, 취소되지 않고 끝나면 저장된 visibility를 적용한다.
 */
public final class VisibilityListener extends ViewPropertyAnimatorListenerAdapter {

    /** {@code 0} = AnimatorSetState 방식, {@code 1} = ViewWrapper 방식 */
    public final int kind;
    /**
     * Holds an AnimatorSetState for kind 0 and a ViewWrapper for kind 1. Each callback casts by kind,
     * so the object must match the constructor that was used.
     */
    public final Object target; // kind=0: AnimatorSetState, kind=1: ViewWrapper
    public int index;
    public boolean done;

    public VisibilityListener(AnimatorSetState set) {
        this.kind = 0;
        this.target = set;
        this.done   = false;
        this.index  = 0;
    }
    // ViewWrapper 방식: 대상 + 종료 시 적용할 visibility 저장
    public VisibilityListener(ViewWrapper adapter, int visibility) {
        this.kind = 1;
        this.target = adapter;
        // For kind 1, index holds the View visibility constant to apply at the end, not a counter.
        this.index  = visibility;
        this.done   = false;
    }

    @Override
    public final void onAnimationStart(View view) {
        switch (kind) {
            case 0: // AnimatorSetState: 한 번만 시작(done 체크)
                // Several animations may each report a start, but done lets only the first reach
                // the callback. It is cleared again after the last end.
                if (!done) {
                    done = true;
                    AnimatorSetState r1 = (AnimatorSetState) target;
                    AnimationCallback cb = r1.callback;
                    if (cb != null) cb.onAnimationStart();
                }
                break;
            default: // ViewWrapper: 시작 시 VISIBLE
                ViewWrapper adapter = (ViewWrapper) target;
                adapter.view.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(View view) {
        switch (kind) {
            case 0: { // AnimatorSetState: 카운트업 → 전체 완료 시 콜백 + 상태 리셋
                AnimatorSetState r1 = (AnimatorSetState) target;
                // Counts ends and fires the end callback only when the count equals
                // animations.size(). With 3 animations, the third end fires it. Resetting index,
                // done and running lets the set run again.
                if (++index == r1.animations.size()) {
                    AnimationCallback cb = r1.callback;
                    if (cb != null) cb.onAnimationEnd();
                    index = 0;
                    done  = false;
                    r1.running = false;
                }
                break;
            }
            default: // ViewWrapper: 취소되지 않았으면 저장된 visibility 적용
                // For kind 1, done is set only by onAnimationCancel and is never cleared, so after
                // a cancel the view stays VISIBLE.
                if (!done) {
                    ViewWrapper adapter = (ViewWrapper) target;
                    adapter.view.setVisibility(index);
                }
                break;
        }
    }

    @Override
    public void onAnimationCancel(View view) {
        switch (kind) {
            // Only kind 1 reacts to a cancel. Kind 0 advances its count only through
            // onAnimationEnd.
            case 1: // ViewWrapper: 취소 표시
                done = true;
                break;
        }
    }
}
