/*
 * Returns the text between the first "<tag>" in the held string and the next "</tag>" after it;
 * with "<a>x</a>" and tag "a" the result is "x". A string without the opening tag gives "NoTag",
 * and one with the opening tag but no closing tag after it gives null, because the failed
 * substring is caught and content stays unset.
 */
package unnamed;

public final class TagExtractor
{
  private String text = "";
  
  public TagExtractor(String text)
  {
    this.text = text;
  }
  
  public final String extractTag(String tag, int index)
  {
    StringBuffer openTagBuffer = new StringBuffer();
    openTagBuffer.append("<");
    openTagBuffer.append(tag);
    openTagBuffer.append(">");
    String openTag = openTagBuffer.toString();
    StringBuffer closeTagBuffer = new StringBuffer();
    closeTagBuffer.append("</");
    closeTagBuffer.append(tag);
    closeTagBuffer.append(">");
    String closeTag = closeTagBuffer.toString();
    int contentEnd = 0;
    int from = 0;
    String content = null;
    if (this.text.indexOf(openTag) == -1) {
      return "NoTag";
    }
    try
    {
      // The loop body runs once with from at 0, so the first occurrence of the opening tag is
      // always used.
      for (int k = 0; k <= 0; k++) {
        contentEnd = this.text.indexOf(openTag, from) + openTag.length();
      }
      int tagStart = contentEnd - openTag.length();
      int closeIndex = this.text.indexOf(closeTag, tagStart);
      content = this.text.substring(tagStart + openTag.length(), closeIndex);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return content;
  }
}
