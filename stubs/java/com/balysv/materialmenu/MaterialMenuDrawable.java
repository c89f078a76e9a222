// Stand-in for MaterialMenu's MaterialMenuDrawable (com.balysv.materialmenu): only its IconState,
// the shapes MaterialMenuView can show.
package com.balysv.materialmenu;

public final class MaterialMenuDrawable {

    private MaterialMenuDrawable() {
    }

    public enum IconState {
        BURGER, ARROW
    }
}
