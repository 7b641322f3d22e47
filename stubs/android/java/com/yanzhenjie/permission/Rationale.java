// Local replacement of AndPermission 1.x's Rationale.
package com.yanzhenjie.permission;

/** A paused request: resume() goes on to ask for the permissions, cancel() reports them denied. */
public interface Rationale {
    void cancel();

    void resume();
}
