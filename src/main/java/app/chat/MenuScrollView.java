/*
 * Builds the product menu screen in code: a scrolling, vertically centered column holding one
 * white rounded panel with a logo, a headline, four tappable product cards in a two-by-two grid, a
 * permissions note and two page links. The constructor creates the column and then calls populate,
 * which clears and rebuilds the whole panel, so populate can be called again to redraw the menu.
 * Every helper sizes its views through toDp and draws its backgrounds through createBackground.
 * Card taps go to MenuClickListener with indices 0 to 3 in grid order, and link taps go to
 * LinkClickListener with the page address.
 */
package app.chat;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bridge.ActivityRef;
import tr.com.murosoft.sohbet.MainActivity;
import tr.com.murosoft.sohbet.R;

/**
 * Extends ScrollView so the panel can scroll when it is taller than the screen; every child lives
 * inside container, the scroll view's single child.
 */
public final class MenuScrollView extends ScrollView {
    /**
     * The palette is public static, so it can be read without an instance; each card or row also
     * receives its own accent colour as col.
     */
    public static final int colorBlue = Color.rgb(47, 102, 149), colorBlueDeep = Color.rgb(8, 42, 99);
    public static final int colorSlate = Color.rgb(91, 112, 136), colorNavy = Color.rgb(6, 33, 59);
    public static final int colorLightBorder = Color.rgb(200, 216, 230), colorBackground = Color.rgb(234, 243, 248), colorCard = Color.rgb(240, 247, 252);
    /**
     * listener keeps the ActivityRef given to the constructor, container is the only direct child
     * of the scroll view, and populate resets loading to false each time it runs.
     */
    public final ActivityRef listener; public final LinearLayout container; public boolean loading;
    /**
     * setFillViewport(true) stretches container to at least the viewport height, and that is what
     * lets CENTER_VERTICAL center a short panel; without it the panel would sit at the top. The
     * layout values -1 and -2 are MATCH_PARENT and WRAP_CONTENT. populate runs last, after
     * container exists.
     */
    public MenuScrollView(MainActivity ref, ActivityRef l) { super(ref); listener = l; setFillViewport(true); setBackgroundColor(colorBackground); container = new LinearLayout(ref); container.setOrientation(LinearLayout.VERTICAL); container.setGravity(Gravity.CENTER_VERTICAL); container.setPadding(toDp(18), toDp(22), toDp(18), toDp(22)); addView(container, new FrameLayout.LayoutParams(-1, -2)); populate(); }
    /**
     * Converts density-independent pixels to physical pixels with rounding; for example, 18 at
     * density 2.75 gives 49.5, which rounds to 50.
     */
    public final int toDp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
    /**
     * Centered bold 12sp text that acts as a link; its accessibility description appends a Turkish
     * phrase to the label, and the click handler receives this view, the url and the constant 2.
     */
    public final TextView createPageLink(String label, String url) { TextView link = createTextView(label, 12, colorBlueDeep, Typeface.BOLD); link.setGravity(Gravity.CENTER); link.setContentDescription(label.concat(" sayfasını aç")); link.setOnClickListener(new LinkClickListener(this, url, 2)); return link; }
    /**
     * Builds a vertical card from a 38dp coloured badge, a title, a detail line and a bottom entry
     * label tinted with col. Titles of eight characters or fewer use 20sp and longer ones use
     * 15sp, so eFATURA (7) is large and SİTE YÖNETİCİLİĞİ (17) is smaller. The detail view has
     * height 0 and weight 1, so it takes the spare height of the fixed 145dp cell and pushes the
     * entry label to the card's bottom.
     */
    public final LinearLayout createCard(String badge, String title, String detail, int col, View.OnClickListener clickListener) { LinearLayout card = new LinearLayout(getContext()); card.setOrientation(LinearLayout.VERTICAL); card.setPadding(toDp(14), toDp(13), toDp(12), toDp(12)); card.setClickable(true); card.setFocusable(true); card.setElevation(toDp(2)); card.setBackground(createBackground(colorCard, colorLightBorder, 17)); card.setOnClickListener(clickListener); TextView badgeView = createTextView(badge, 15, Color.WHITE, Typeface.BOLD); badgeView.setGravity(Gravity.CENTER); badgeView.setBackground(createBackground(col, col, 10)); card.addView(badgeView, new LinearLayout.LayoutParams(toDp(38), toDp(38))); TextView titleView = createTextView(title, title.length() <= 8 ? 20 : 15, colorNavy, Typeface.BOLD); titleView.setMaxLines(2); LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2); titleParams.topMargin = toDp(10); card.addView(titleView, titleParams); TextView detailView = createTextView(detail, 12, colorSlate, Typeface.NORMAL); detailView.setMaxLines(2); LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(-1, 0, 1.0F); detailParams.topMargin = toDp(3); card.addView(detailView, detailParams); TextView enter = createTextView("GİRİŞ  ›", 11, col, Typeface.BOLD); enter.setGravity(Gravity.END); card.addView(enter, new LinearLayout.LayoutParams(-1, -2)); card.setContentDescription(title.concat(" giriş kartı")); return card; }
    /**
     * Horizontal variant of createCard made of a 46dp coloured icon, a text column and a trailing
     * chevron. The text column has width 0 and weight 1, so it fills whatever width the icon and
     * chevron leave, and its 13dp left margin separates it from the icon.
     */
    public final LinearLayout createRow(String badge, String title, String subtitle, int col, View.OnClickListener clickListener) { LinearLayout row = new LinearLayout(getContext()); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(toDp(14), toDp(14), toDp(14), toDp(14)); row.setClickable(true); row.setFocusable(true); row.setElevation(toDp(2)); row.setBackground(createBackground(colorCard, colorLightBorder, 17)); row.setOnClickListener(clickListener); TextView iconView = createTextView(badge, 17, Color.WHITE, Typeface.BOLD); iconView.setGravity(Gravity.CENTER); iconView.setBackground(createBackground(col, col, 12)); row.addView(iconView, new LinearLayout.LayoutParams(toDp(46), toDp(46))); LinearLayout textLayout = new LinearLayout(getContext()); textLayout.setOrientation(LinearLayout.VERTICAL); LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0F); textParams.leftMargin = toDp(13); textLayout.addView(createTextView(title, 17, colorNavy, Typeface.BOLD)); textLayout.addView(createTextView(subtitle, 13, colorSlate, Typeface.NORMAL)); row.addView(textLayout, textParams); row.addView(createTextView("›", 25, col, Typeface.NORMAL)); row.setContentDescription(title.concat(" giriş kartı")); return row; }
    /**
     * Returns a new rounded rectangle on every call, with a 1dp stroke and a corner radius given
     * in dp; for example, radius 17 at density 2 is 34px. Each view gets its own drawable
     * instance, so changing one does not affect the others.
     */
    public final GradientDrawable createBackground(int fill, int stroke, int radius) { GradientDrawable drawable = new GradientDrawable(); drawable.setColor(fill); drawable.setCornerRadius(toDp(radius)); drawable.setStroke(toDp(1), stroke); return drawable; }
    /**
     * Clears container first, so repeated calls replace the menu instead of stacking copies, and
     * then builds the panel from top to bottom. Each grid row is a horizontal LinearLayout with
     * baseline alignment turned off, so cards with 20sp and 15sp titles line up by their top
     * edges. The order of the cards fixes the index passed to MenuClickListener: 0 and 1 on the
     * first row, 2 and 3 on the second.
     */
    public final void populate() { loading = false; container.removeAllViews(); LinearLayout panel = new LinearLayout(getContext()); panel.setOrientation(LinearLayout.VERTICAL); panel.setPadding(toDp(14), toDp(18), toDp(14), toDp(16)); panel.setElevation(toDp(3)); panel.setBackground(createBackground(Color.WHITE, colorLightBorder, 24)); ImageView logo = new ImageView(getContext()); logo.setImageResource(R.drawable.splash_logo); logo.setScaleType(ImageView.ScaleType.FIT_CENTER); logo.setAdjustViewBounds(true); logo.setContentDescription("NORVEL"); LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(-1, toDp(62)); logoParams.leftMargin = toDp(22); logoParams.rightMargin = toDp(22); panel.addView(logo, logoParams); TextView headline = createTextView("Tüm mali süreçleriniz tek uygulamada", 14, colorSlate, Typeface.NORMAL); headline.setGravity(Gravity.CENTER); LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(-1, -2); headParams.topMargin = toDp(8); headParams.bottomMargin = toDp(17); panel.addView(headline, headParams); LinearLayout firstRow = new LinearLayout(getContext()); firstRow.setOrientation(LinearLayout.HORIZONTAL); firstRow.setBaselineAligned(false); LinearLayout eFatura = createCard("eF", "eFATURA", "e-Belge işlemleri", colorBlue, new MenuClickListener(this, 0)); firstRow.addView(eFatura, createCellParams(true)); LinearLayout emp = createCard("Ö", "ÖMP", "Ön muhasebe", Color.rgb(34, 111, 126), new MenuClickListener(this, 1)); firstRow.addView(emp, createCellParams(false)); panel.addView(firstRow); LinearLayout secondRow = new LinearLayout(getContext()); secondRow.setOrientation(LinearLayout.HORIZONTAL); secondRow.setBaselineAligned(false); LinearLayout mmp = createCard("M", "MMP", "Mali müşavir paneli", colorBlueDeep, new MenuClickListener(this, 2)); secondRow.addView(mmp, createCellParams(true)); LinearLayout site = createCard("S", "SİTE YÖNETİCİLİĞİ", "Aidat ve site finansı", Color.rgb(47, 122, 91), new MenuClickListener(this, 3)); secondRow.addView(site, createCellParams(false)); panel.addView(secondRow);
        // The two footer links share the row equally, each with width 0, weight 1 and a 42dp
        // height. The panel is added to container only after all its children exist.
        TextView closed = createTextView("Yalnızca yetkiniz bulunan ürün ve işlemler açılır.", 12, colorSlate, Typeface.NORMAL); closed.setGravity(Gravity.CENTER); LinearLayout.LayoutParams closedParams = new LinearLayout.LayoutParams(-1, -2); closedParams.topMargin = toDp(8); panel.addView(closed, closedParams); LinearLayout footerLinks = new LinearLayout(getContext()); footerLinks.setGravity(Gravity.CENTER); footerLinks.setOrientation(LinearLayout.HORIZONTAL); footerLinks.addView(createPageLink("Gizlilik", "https://www.norvel.example/gizlilik.html"), new LinearLayout.LayoutParams(0, toDp(42), 1.0F)); footerLinks.addView(createPageLink("Hesap silme", "https://www.norvel.example/hesap-silme.html"), new LinearLayout.LayoutParams(0, toDp(42), 1.0F)); panel.addView(footerLinks); container.addView(panel, new LinearLayout.LayoutParams(-1, -2)); }
    /**
     * setTextSize treats the size as sp by default; the typeface is the sans family in the
     * requested style, such as Typeface.BOLD.
     */
    public final TextView createTextView(String text, int size, int color, int style) { TextView view = new TextView(getContext()); view.setText(text); view.setTextSize(size); view.setTextColor(color); view.setTypeface(Typeface.create("sans", style)); return view; }
    /**
     * Sizes a cell in the two-column grid: width 0 with weight 1 splits the row evenly, and the
     * height is fixed at 145dp. The 6dp inner margins of neighbouring cells add up to a 12dp gap,
     * which matches the 12dp bottom margin between rows.
     */
    public final LinearLayout.LayoutParams createCellParams(boolean left) { LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, toDp(145), 1.0F); params.bottomMargin = toDp(12); if (left) { params.rightMargin = toDp(6); } else { params.leftMargin = toDp(6); } return params; }
}
