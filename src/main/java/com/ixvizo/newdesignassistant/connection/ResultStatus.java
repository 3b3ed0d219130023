package com.ixvizo.newdesignassistant.connection;

/**
 * Pairs a numeric result code with its message. The fields are package-visible, so code in this
 * package can change them.
 */
public class ResultStatus
{
  int code;
  String message;

  public ResultStatus(int code, String message)
  {
    this.code = code;
    this.message = message;
  }

  public int getCode()
  {
    return this.code;
  }

  public String getMessage()
  {
    return this.message;
  }
}
