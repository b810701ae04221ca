package app;

/**
 * Implemented by the MIDlet, so that a screen can end the application.
 */
public interface Quitter
{
	void quit();
}
