/*
 * Models an SSML prosody element. pitch, contour, range, rate and volume are kept as the raw
 * attribute strings, while duration is converted to milliseconds. The getters serve these by
 * numeric value key and pass unknown keys to SSMLItem, and getAttributes lists them with duration
 * labelled in ms.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * <p>This class defines a SSML &lt;prosody&gt; node.
 *
 * The &lt;prosody&gt; element holds prosody settings such as
 * pitch, contour, range, rate, duration and volume for its content.
 * </p>
 */
final class Eprosody extends SSMLItem {

  static final long serialVersionUID = 5200L;

  /** Element contour */
  String contour = null;
  /** Element pitch */
  String pitch = null;
  /** Element range */
  String range = null;
  /** Element rate */
  String rate = null;
  /** Element volume */
  String volume = null;
  /** Element duration */
  int    duration = -999;

  /**
   * Constructor for prosody nodes.
   */
  Eprosody()
  { super(PROSODY,(short) (MISC_ITEM | TTS_ITEM));
  }

  /**
   * Method to access particular attribute values
   * for a &lt;prosody&gt; node as a string.
   *
   * This node will recognize the following attributes
   * when asked for the string:
   * <ul>
   * <li> contour
   * <li> pitch
   * <li> range
   * <li> rate
   * <li> volume
   * </ul>
   *
   * @param key Value key for the attribute to access.
   * @return string value associated with the attribute.
   * @throws IllegalArgumentException if the key is not
   *    appropriate for this node.
   */
  String getAttributeAsString(short key) 
              throws IllegalArgumentException
  { 
    // Each recognized key returns the stored string, which may be null when the attribute was
    // absent.
    switch(key)
    { case AttrType.A_CONTOUR : return contour;  
      case AttrType.A_PITCH : return pitch;
      case AttrType.A_RANGE : return range;
      case AttrType.A_RATE : return rate;
      case AttrType.A_VOLUME : return volume;
      default    : return super.getAttributeAsString(key);
    }
  }

  /**
   * Method to access particular attribute values
   * for a &lt;prosody&gt; node as an int.
   *
   * This node will recognize the following attributes
   * when asked for an int:
   * <ul>
   * <li> duration
   * </ul>
   *
   * @param key Value key for the attribute to access.
   * @return int value associated with the attribute.
   * @throws IllegalArgumentException if the key is not
   *    appropriate for this node.
   */
  int getAttributeAsInt(short key) throws IllegalArgumentException
  {
    // duration is the only integer attribute here; every other key is answered by SSMLItem.
    switch(key)
    { case AttrType.A_DURATION : return duration;
      default    : return super.getAttributeAsInt(key);
    }
  }

  /**
   * Method to set attributes for the &lt;prosody&gt; node.
   *
   * @param attrs list of attributes for this node.
   */
  void setAttributes(Attributes attrs)
  { pitch     = attrs.getValue("pitch");
    contour   = attrs.getValue("contour");
    range     = attrs.getValue("range");
    rate      = attrs.getValue("rate");
    // The -999 fallback keeps the "not given" marker when the duration attribute is missing.
    duration  = AttrType.getDurationValue(attrs.getValue("duration"),-999);
    volume    = attrs.getValue("volume");
  }

  /**
   * Method to get all the attributes for this node.
   * All attributes for this node are returned.
   *
   * @return array of attributes for this node.
   */
  Attr[] getAttributes()
  { return(new Attr[]
        { new Attr("pitch"     ,pitch     )
        , new Attr("contour"   ,contour   )
        , new Attr("range"     ,range     )
        , new Attr("rate"      ,rate      )
        , new Attr("duration"  ,duration  ,"ms")
        , new Attr("volume"    ,volume    )
        });
  }

}
