/*
 * Sets the owner's text-to-speech language to Turkish for Turkey when the engine reports
 * initialization, whatever status value is passed.
 */
package app.chat;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener
{
    public final ChatView owner;

    public TtsInitListener(ChatView owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onInit(int status)
    {
        owner.tts.setLanguage(new Locale("tr", "TR"));
    }
}
