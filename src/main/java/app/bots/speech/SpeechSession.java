/*
 * Empty marker interface; SpeechSocket implements it, and the listener casts sessions to
 * SpeechSocket.
 */
package app.bots.speech;

public interface SpeechSession
{
}
