package com.pridelor.libbase.advp;

/**
 * Holds the event names passed to DataReporter and the CountSdk event counter. Each name is the
 * shared prefix joined to a short key, so MESZ is "pa_mesz" and ANGLE_CHG is "pa_angleChg".
 */
public class PaEventKeys {

  /**
   * Every constant below is built from this prefix when the class initializes, so changing it
   * renames every event at once.
   */
  public static final String PREFIX = "pa_";

  public static final String SPP = PREFIX + "spp";
  public static final String IAAC = PREFIX + "iaac";
  public static final String CHG = PREFIX + "chg";
  public static final String BAT = PREFIX + "bat";
  public static final String DND = PREFIX + "dnd";
  public static final String RS = PREFIX + "rs";
  public static final String RE = PREFIX + "re";
  public static final String PAPK = PREFIX + "papk";
  public static final String E_PAPK = PREFIX + "e_papk";
  public static final String MESZ = PREFIX + "mesz";
  public static final String CAURL = PREFIX + "caurl";
  public static final String INSTI = PREFIX + "insti";
  public static final String DSP = PREFIX + "dsp";
  public static final String ANGLE_CHG = PREFIX + "angleChg";
  public static final String TT = PREFIX + "tt";
  public static final String VSR = PREFIX + "vsr";
  public static final String DEV = PREFIX + "dev";
  public static final String V_FPS = PREFIX + "v_fps";
}
