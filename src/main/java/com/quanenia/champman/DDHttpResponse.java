package com.quanenia.champman;

/*************************

  Interface used to send http responses back to the owner of a connection

*************************/
public interface DDHttpResponse
{
	/**
	 * Exactly one of these three is called per connection, always on the connection's own thread,
	 * never on the caller's.
	 */
	public void didComplete(int classid, int id, byte[] data, int length);    /// Data downloaded successfully 
	public void didError(int classid, int id);                                /// Download failed
	public void didCancel(int classid, int id);                               /// Download was cancelled
  
  /**
    Appends the parameter byte array to the current local file
    Returns TRUE if the data was written to file successfully
   **/
  public boolean writeDownloadPacketToOutputFile(byte[] source, int length);
};
