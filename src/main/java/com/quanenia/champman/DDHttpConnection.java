package com.quanenia.champman;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*************************

Downloads a URL on its own thread and reports the result to a DDHttpResponse

*************************/
public class DDHttpConnection implements Runnable
{
	private static final int DDHTTPCON_SUCCESS = 0;
	private static final int DDHTTPCON_FAILED = 1;
	private static final int DDHTTPCON_CANCELLED = 2;
  
  /**
   * Data is read in chunks of 0x20000 = 131072 bytes.
   */
  private static final int READ_CHUNK_SIZE = 0x20000;

	private int m_fileSize = 0;												/// The total size of the file to download
	
	private DDHttpResponse m_interface;								/// A pointer to the interface that owns the connection, so we can take it into the run() method
	private Thread m_thisThread;														/// Pointer to this connection's thread

	private String m_url;                           /// URL to connect to
	private byte[] m_postdata;                        /// The data to POST to the server
	private int m_id;                               /// ID of this connection
	private volatile boolean m_connectionCancelled;					/// Set to true when we want to cancel this download
	
	private int m_classid;                          /// ClassID to pass to the response handler
	private boolean m_writeDataToFile = false;							/// Set to true if we want to write the data to a file
	private byte[] m_requestData;                   /// The downloaded data
	private int m_requestDataLength;                /// The current length of the downloaded data
	
	/// Returns the download progress
	public int getDownloadProgress()
	{
		// Gives 0 when the server sent no content length (-1). Example: 65536 of 262144 bytes
		// gives 25.
		if (m_requestDataLength > 0 && m_fileSize > 0)
		{
			float a = m_requestDataLength;
			float b = m_fileSize;
			return ((int)(100.0f * (a/b)));
		}
		return (0);
	}
	
	/// Sets the cancel connection flag to true
	public void cancelDownload()
	{
		m_connectionCancelled = true;
	}
	
	/// Constructor
  DDHttpConnection(DDHttpResponse response, int classid, int id, String url, byte[] postdata, boolean writeData)
  {
		// Store parameters
		m_id = id;
		m_classid = classid;
		m_url = url;
		m_postdata = postdata;

		m_connectionCancelled = false;
		
		m_writeDataToFile = writeData;
	
		// Clear the request data field
		m_requestData = null;
		m_requestDataLength = 0;
	
		// Store a reference to the interface
		m_interface = response;

		// Start the connection thread
		m_thisThread = new Thread(this);
		// The thread starts inside the constructor, so every field must be set before this line;
		// all callbacks then run on this thread.
		m_thisThread.start();
	}
	
  /**
   * Loops until len bytes are read or the stream ends; returns fewer than len only at end of
   * stream.
   */
  private int readBytes(InputStream is, byte[] data, int off, int len) throws IOException
  {
    int totalread = 0;
    while (len > 0)
    {
      int n = is.read(data, off, len);
      if (n < 0)
      {
        break;
      }
      off += n;
      len -= n;
      totalread += n;
    }
    return totalread;
  }


	/// Start a new connection thread
	public void run()
  {
		HttpURLConnection con = null;
    InputStream input = null;
    
		/// Flag indicating how the connection ended - 0 for successful, 1 for failed, 2 for cancelled
		int opCode = DDHTTPCON_FAILED;
		
		try
		{
      URL url = new URL(m_url);
      con = (HttpURLConnection)url.openConnection();
      if (m_postdata != null)
      {
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Content-Type", "application/octet-stream");
        int contentLength = m_postdata.length;
        con.setRequestProperty("Content-Length", "" + contentLength); 
        OutputStream output = con.getOutputStream();
        output.write(m_postdata);
        output.flush();
      }
      else
      {
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestMethod("GET");
        con.setRequestProperty("Cache-Control", "no-cache");
      }
      // Any status other than 200 skips reading and is reported through didError, because opCode
      // stays FAILED.
      if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
        // We're connected, so get the data
        input = con.getInputStream();
        
        m_fileSize = con.getContentLength();
        m_requestDataLength = 0;

        if (m_writeDataToFile)
        {
          m_requestData = new byte[READ_CHUNK_SIZE + 1];
        }
        else
        {
          m_requestData = new byte[READ_CHUNK_SIZE + 1];          
        }

        while (true)
      	{
          // Cancellation is only checked between chunks, so a blocking read finishes first.
          if (m_connectionCancelled)
          {
            opCode = DDHTTPCON_CANCELLED;
            break;
          }

      		int bytesread;
            if (m_writeDataToFile)
          	{
              bytesread = readBytes(input, m_requestData, 0, READ_CHUNK_SIZE);
      				// Write the data to file
      				if (m_interface.writeDownloadPacketToOutputFile(m_requestData, bytesread) == false)
      				{
      					// If we cannot write the file, stop the download and report failure
      					opCode = DDHTTPCON_FAILED;
                break;
      				}
              else
              {
      				  m_requestDataLength += bytesread;
              }
            }
            else
            {
              // The buffer always has room for one more chunk after m_requestDataLength, because
              // it grows whenever a read fills a whole chunk.
              bytesread = readBytes(input, m_requestData, m_requestDataLength, READ_CHUNK_SIZE);
              m_requestDataLength += bytesread;
              
              // A full chunk means more may follow, so the buffer grows by one chunk. Example:
              // after 131072 bytes the new buffer holds 262145.
              if(bytesread == READ_CHUNK_SIZE)
              {
                byte[] newbuff = new byte[m_requestDataLength + READ_CHUNK_SIZE + 1];
                
                System.arraycopy(m_requestData, 0, newbuff, 0, m_requestDataLength);
                
                m_requestData = null;
                System.gc();
                m_requestData = newbuff;
              }
            }
            
            // A short read marks the end of the stream. If the body size is an exact multiple of
            // the chunk size, one more read returning 0 ends the loop.
            if (bytesread != READ_CHUNK_SIZE)
            {
              opCode = DDHTTPCON_SUCCESS;
              break;
      			}				
        }
        
        input.close();
        input = null;
      }

      con.disconnect();
    }
		catch(Exception dl)
		{
      try
      {
        if (con != null)
        {
          con.disconnect();
        }
        if (input != null)
        {
          input.close();
        }
      }
      catch(Exception ex)
      {
      }
			opCode = DDHTTPCON_FAILED;
		}
		
		// Free our buffer if necessary
		if (m_writeDataToFile || opCode != DDHTTPCON_SUCCESS)
		{
      // File downloads already wrote their data out, so didComplete receives null and 0 for them.
      m_requestData = null;
      m_requestDataLength = 0;
		}
		
		// Check the opCode to call the matching method of our interface
		if (opCode == DDHTTPCON_SUCCESS)
		{
			// For in-memory downloads the array is larger than the data; only length bytes are
			// valid.
			m_interface.didComplete(m_classid, m_id, m_requestData, m_requestDataLength);
		}		
		else if (opCode == DDHTTPCON_FAILED)
		{
			// Connection failed
			m_interface.didError(m_classid, m_id);
		}
		else if (opCode == DDHTTPCON_CANCELLED)
		{
			// Connection cancelled
			m_interface.didCancel(m_classid, m_id);
		}
  }
}
