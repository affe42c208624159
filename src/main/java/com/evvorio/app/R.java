package com.evvorio.app;

public final class R {
  private R() {}

  public static final class color {

    public static int accent_glow = 0x7f050019;

    public static int background_dark = 0x7f05001e;

    public static int background_deepest = 0x7f05001f;

    public static int black = 0x7f050024;

    public static int ink_heavy = 0x7f050039;

    public static int paper_new = 0x7f050048;

    public static int primary = 0x7f050049;

    public static int secondary = 0x7f050054;

    public static int splash_paper = 0x7f050059;

    public static int surface = 0x7f05005a;

    public static int tertiary = 0x7f050061;

    public static int white = 0x7f050066;

    private color() {}
  }

  public static final class drawable {

    public static int ic_ink_add = 0x7f07005f;

    public static int ic_ink_alert = 0x7f070060;

    public static int ic_ink_arrow_back = 0x7f070061;

    public static int ic_ink_bazi_chart = 0x7f070062;

    public static int ic_ink_calendar = 0x7f070063;

    public static int ic_ink_campaign = 0x7f070064;

    public static int ic_ink_check = 0x7f070065;

    public static int ic_ink_chevron_left = 0x7f070066;

    public static int ic_ink_chevron_right = 0x7f070067;

    public static int ic_ink_child = 0x7f070068;

    public static int ic_ink_clock = 0x7f070069;

    public static int ic_ink_close = 0x7f07006a;

    public static int ic_ink_delete = 0x7f07006b;

    public static int ic_ink_delete_sweep = 0x7f07006c;

    public static int ic_ink_divination = 0x7f07006d;

    public static int ic_ink_family_destiny = 0x7f07006e;

    public static int ic_ink_favorite = 0x7f07006f;

    public static int ic_ink_fortune_tip = 0x7f070070;

    public static int ic_ink_health = 0x7f070071;

    public static int ic_ink_help = 0x7f070072;

    public static int ic_ink_home = 0x7f070073;

    public static int ic_ink_info = 0x7f070074;

    public static int ic_ink_link = 0x7f070075;

    public static int ic_ink_location = 0x7f070076;

    public static int ic_ink_logout = 0x7f070077;

    public static int ic_ink_money = 0x7f070078;

    public static int ic_ink_notification = 0x7f070079;

    public static int ic_ink_profile = 0x7f07007a;

    public static int ic_ink_save = 0x7f07007b;

    public static int ic_ink_schedule = 0x7f07007c;

    public static int ic_ink_warning = 0x7f07007d;

    public static int ic_ink_work = 0x7f07007e;

    public static int ic_launcher_background = 0x7f07007f;

    public static int splash_background = 0x7f07008e;

    public static int splash_blank = 0x7f07008f;

    public static int splash_logo = 0x7f070090;

    private drawable() {}
  }

  public static final class font {

    public static int lxgw_wenkai_medium = 0x7f080000;

    public static int lxgw_wenkai_regular = 0x7f080001;

    public static int lxgw_zhenkai_regular = 0x7f080002;

    private font() {}
  }

  public static final class mipmap {

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;

    private mipmap() {}
  }

  public static final class string {

    public static int app_name = 0x7f0e001c;

    public static int bazi = 0x7f0e001d;

    public static int birth_date = 0x7f0e001e;

    public static int birth_time = 0x7f0e001f;

    public static int calculate = 0x7f0e0024;

    public static int cancel = 0x7f0e002c;

    public static int daily_fortune = 0x7f0e0030;

    public static int day_master = 0x7f0e0050;

    public static int female = 0x7f0e0056;

    public static int five_elements = 0x7f0e0057;

    public static int fortune = 0x7f0e0058;

    public static int gender = 0x7f0e0059;

    public static int history = 0x7f0e005a;

    public static int home = 0x7f0e005b;

    public static int liuren = 0x7f0e005e;

    public static int location = 0x7f0e005f;

    public static int male = 0x7f0e0061;

    public static int name = 0x7f0e0062;

    public static int no_profile = 0x7f0e0064;

    public static int profile = 0x7f0e0068;

    public static int qimen = 0x7f0e0069;

    public static int save = 0x7f0e006c;

    public static int slogan = 0x7f0e0070;

    public static int start_calculation = 0x7f0e0072;

    public static int ten_gods = 0x7f0e0078;

    public static int welcome = 0x7f0e0087;

    public static int yearly_fortune = 0x7f0e0088;

    private string() {}
  }

  public static final class style {

    public static int Theme_Evvorio = 0x7f0f0114;

    public static int Theme_Evvorio_Splash = 0x7f0f0115;

    private style() {}
  }

  public static final class xml {

    public static int file_provider_paths = 0x7f110000;

    public static int network_security_config = 0x7f110001;

    private xml() {}
  }
}
