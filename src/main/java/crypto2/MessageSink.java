package crypto2;

/*
 * Message handler interface.
 */
public interface MessageSink {
	/**
	 * Report informational warning.
	 * 
	 * @param message Warning message.
	 */
	public void onWarning(String message);

	/**
	 * Report error.
	 * 
	 * @param message Error message.
	 */
	public void onError(String message);
	
	/**
	 * Callback for an entry.
	 * 
	 * @param dialog
	 * @param command
	 * @param path
	 * @param append
	 */
	public void onEntry(String dialog, String command, String path, boolean append);
	
	/**
	 * Callback for an entry.
	 * 
	 * @param dialog
	 * @param command
	 * @param path
	 * @param append
	 */
	public void onEntryFull(String dialog, String command, String path, boolean append);
	
	/**
	 * Callback with a command and a value.
	 * 
	 * @param command
	 * 
	 * @param value2
	 */
	public void onNotice(String command, String value2);
	
	/**
	 * Callback with a path and a hash.
	 * 
	 * @param path
	 * @param hash
	 */
	public void onPair(String path, String hash);
	
	/**
	 * Callback with a path.
	 * 
	 * @param path
	 */
	public void onSkip(String path);
	
	/**
	 * Callback with a path and names.
	 * 
	 * @param path
	 * @param names Path names.
	 */
	public void onList(String path, String[] names);
	
	/**
	 * Callback with a message.
	 */
	public void onStart(String message);

	/**
	 * Callback with a message.
	 */
	public void onInfo(String protocol);
	
	/**
	 * Callback reporting a code and a message.
	 * 
	 * @param code Code value.
	 * @param message Message text.
	 */
	public void onCode(int code, String message);
	
	/**
	 * Callback reporting message.
	 * 
	 * @param message Message text.
	 */
	public void onDebug(String message);
}
