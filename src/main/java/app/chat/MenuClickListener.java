package app.chat;

import android.view.View;

/** A card tap; while one card is opening, loading makes other taps do nothing until populate. */
public final class MenuClickListener implements View.OnClickListener {
    public final MenuScrollView menu;
    public final int index;

    public MenuClickListener(MenuScrollView menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public final void onClick(View card) {
        if (menu.loading) return;
        menu.loading = true;
        menu.listener.open(index);
    }
}
