package com.quanenia.champman;

/// A class for passing information about completed connections to the main thread
class ConnectionResponseBuffer
{
  RESPONSE_TYPE type;    /// Kind of response
  int id;                /// ID of the connection
  int classid;           /// ClassID to pass to the response handler
  /**
   * Only the first length bytes are valid; the array can be longer.
   */
  byte[] data;           /// Actual data received
  int length;            /// Length of the data set
}
