package app.chat;

import org.json.JSONArray;

/** Shows a reply as sendAudio does: its bubble and artifacts, speech, a history line, its actions. */
public final class ReplyPostRunnable implements Runnable {
    public final ChatView view;
    public final String answer;
    public final JSONArray artifacts;
    public final JSONArray actions;
    public final int kind;

    public ReplyPostRunnable(ChatView view, String answer, JSONArray artifacts, JSONArray actions, int kind) {
        this.view = view;
        this.answer = answer;
        this.artifacts = artifacts;
        this.actions = actions;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.addBubble(answer, false, artifacts);
        view.speakReply(answer);
        view.addHistory("MuroAI: " + answer);
        view.handleActions(actions);
    }
}
