/*
 * Holds a single FabMenuType chosen at construction, which can later be read back or replaced
 * through the setter.
 */
package com.ixdador.android.fragments.fab;

@SuppressWarnings("unused")
public class FabMenuEvent {

    private FabMenuType menuType;

    public FabMenuEvent(FabMenuType type){
        this.menuType = type;
    }

    public FabMenuType getMenuType() {
        return menuType;
    }

    public void setMenuType(FabMenuType menuType) {
        this.menuType = menuType;
    }
}
