/*
 * Holds named integer constants as static final fields, which callers read directly without
 * creating an instance.
 */
package com.privetia.primary;

public final class R$integer {
  public static final int abc_config_activityDefaultDur = 0x7f090000;
  public static final int abc_config_activityShortDur = 0x7f090001;
  public static final int cancel_button_image_alpha = 0x7f090002;
  public static final int config_tooltipAnimTime = 0x7f090003;
  public static final int status_bar_notification_info_maxnum = 0x7f090004;

  /**
   * The private constructor stops outside code from creating instances, so the constants can only
   * be reached statically.
   */
  private R$integer() {
  }
}
