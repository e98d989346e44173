package app.lifecycle;

import androidx.lifecycle.s_2;

import k.u_2;

/**
 * Extends s_2 and adds one accessor that returns a u_2 store.
 */
public interface ComponentHost extends s_2 {

    public u_2 getStore();
}
