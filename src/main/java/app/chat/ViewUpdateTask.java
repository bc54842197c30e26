/*
 * Runs one small chat-screen update chosen by type: showing or hiding the progress bar, scrolling
 * the messages to the end, returning to login, resetting the firm selection with a status message,
 * or rebuilding the UI.
 */
package app.chat;

import android.view.View;

public final class ViewUpdateTask implements Runnable
{
    public final ChatView owner;
    public final int type;

    public ViewUpdateTask(ChatView owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
                // progressBar may be null, and then kinds 0 and 2 do nothing.
                if (owner.progressBar != null) owner.progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The target is at least the list height, so it reaches the bottom; the scroll
                // view clamps larger values, so a 3000 px list in a 1200 px view ends at 1800.
                owner.messageScroll.smoothScrollTo(0,
                        Math.max(owner.messageList.getHeight(),
                                owner.messageScroll.getHeight()));
                break;
            case 2:
                if (owner.progressBar != null) owner.progressBar.setVisibility(View.GONE);
                break;
            case 3:
                owner.showLogin();
                break;
            case 4:
                owner.selectedFirmId = -1;
                owner.statusText.setText("Ge\u00e7mi\u015f al\u0131namad\u0131; yeniden denenecek.");
                break;
            default:
                owner.buildUi();
                break;
        }
    }
}
