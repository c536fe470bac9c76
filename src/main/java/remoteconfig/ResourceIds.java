/*
 * Holds integer values in static fields, grouped into nested classes by resource kind, with no
 * methods. Every AttrRes value is repeated as a literal in the StyleableRes arrays, so a value
 * changed in one place must be changed in the other. None of the fields is final, so an assignment
 * anywhere changes what every reader sees.
 */
package remoteconfig;

public final class ResourceIds {
  /**
   * Each value here also appears in exactly one StyleableRes array, as a copy rather than a
   * reference.
   */
  public static final class AttrRes {
    public static int attr1 = 2130903087;

    public static int attr2 = 2130903115;

    public static int attr3 = 2130903133;

    public static int attr4 = 2130903149;

    public static int attr5 = 2130903231;

    public static int attr6 = 2130903233;

    public static int attr7 = 2130903234;

    public static int attr8 = 2130903236;

    public static int attr9 = 2130903237;

    public static int attr10 = 2130903238;

    public static int attr11 = 2130903239;

    public static int attr12 = 2130903241;

    public static int attr13 = 2130903242;

    public static int attr14 = 2130903243;

    public static int attr15 = 2130903256;

    public static int attr16 = 2130903257;

    public static int attr17 = 2130903346;

    public static int attr18 = 2130903443;
  }

  /**
   * color1 to color11 are consecutive numbers; the last four jump ahead, so neighbouring names
   * don't imply neighbouring values.
   */
  public static final class ColorRes {
    public static int color1 = 2131034176;

    public static int color2 = 2131034177;

    public static int color3 = 2131034178;

    public static int color4 = 2131034179;

    public static int color5 = 2131034180;

    public static int color6 = 2131034181;

    public static int color7 = 2131034182;

    public static int color8 = 2131034183;

    public static int color9 = 2131034184;

    public static int color10 = 2131034185;

    public static int color11 = 2131034186;

    public static int color12 = 2131034212;

    public static int color13 = 2131034213;

    public static int color14 = 2131034225;

    public static int color15 = 2131034227;
  }

  /**
   * string1 to string7 run consecutively, then string8 starts 16 higher and the run continues one
   * by one to string22.
   */
  public static final class StringRes {
    public static int string1 = 2131099750;

    public static int string2 = 2131099751;

    public static int string3 = 2131099752;

    public static int string4 = 2131099753;

    public static int string5 = 2131099754;

    public static int string6 = 2131099755;

    public static int string7 = 2131099756;

    public static int string8 = 2131099772;

    public static int string9 = 2131099773;

    public static int string10 = 2131099774;

    public static int string11 = 2131099775;

    public static int string12 = 2131099776;

    public static int string13 = 2131099777;

    public static int string14 = 2131099778;

    public static int string15 = 2131099779;

    public static int string16 = 2131099780;

    public static int string17 = 2131099781;

    public static int string18 = 2131099782;

    public static int string19 = 2131099783;

    public static int string20 = 2131099784;

    public static int string21 = 2131099785;

    public static int string22 = 2131099786;
  }

  /**
   * Names don't follow value order: dimen29 to dimen33 sit just below dimen1, and dimen8 to
   * dimen28 sit below those.
   */
  public static final class DimenRes {
    public static int dimen1 = 2131165339;

    public static int dimen2 = 2131165340;

    public static int dimen3 = 2131165341;

    /**
     * The sequence skips one number between dimen3 and dimen4.
     */
    public static int dimen4 = 2131165343;

    public static int dimen5 = 2131165344;

    public static int dimen6 = 2131165345;

    public static int dimen7 = 2131165346;

    public static int dimen8 = 2131165292;

    public static int dimen9 = 2131165293;

    public static int dimen10 = 2131165294;

    public static int dimen11 = 2131165295;

    public static int dimen12 = 2131165296;

    public static int dimen13 = 2131165297;

    public static int dimen14 = 2131165298;

    public static int dimen15 = 2131165299;

    public static int dimen16 = 2131165300;

    public static int dimen17 = 2131165301;

    public static int dimen18 = 2131165302;

    public static int dimen19 = 2131165303;

    public static int dimen20 = 2131165304;

    public static int dimen21 = 2131165305;

    public static int dimen22 = 2131165306;

    public static int dimen23 = 2131165307;

    public static int dimen24 = 2131165308;

    public static int dimen25 = 2131165309;

    public static int dimen26 = 2131165310;

    /**
     * The sequence skips one number between dimen26 and dimen27.
     */
    public static int dimen27 = 2131165312;

    public static int dimen28 = 2131165313;

    public static int dimen29 = 2131165334;

    public static int dimen30 = 2131165335;

    public static int dimen31 = 2131165336;

    public static int dimen32 = 2131165337;

    public static int dimen33 = 2131165338;
  }

  /**
   * Values are not ordered by name; drawable2 holds the largest value in this group.
   */
  public static final class DrawableRes {
    public static int drawable1 = 2131230752;

    public static int drawable2 = 2131231011;

    public static int drawable3 = 2131230753;

    public static int drawable4 = 2131230754;

    public static int drawable5 = 2131230755;

    public static int drawable6 = 2131230756;

    public static int drawable7 = 2131230757;

    public static int drawable8 = 2131230758;

    public static int drawable9 = 2131230767;

    public static int drawable10 = 2131230769;

    public static int drawable11 = 2131230770;

    public static int drawable12 = 2131230776;

    public static int drawable13 = 2131230778;

    public static int drawable14 = 2131230782;

    public static int drawable15 = 2131230783;

    public static int drawable16 = 2131230790;

    public static int drawable17 = 2131230791;

    public static int drawable18 = 2131230797;

    public static int drawable19 = 2131230819;

    public static int drawable20 = 2131230840;

    public static int drawable21 = 2131230843;

    public static int drawable22 = 2131230856;

    public static int drawable23 = 2131230865;

    public static int drawable24 = 2131230867;

    public static int drawable25 = 2131230868;

    public static int drawable26 = 2131230878;

    public static int drawable27 = 2131230880;

    /**
     * From here on the names alternate between two runs: even-numbered names count up by one to
     * drawable78, which sits just below drawable1, while odd-numbered names climb separately.
     */
    public static int drawable28 = 2131230726;

    public static int drawable29 = 2131230884;

    public static int drawable30 = 2131230727;

    public static int drawable31 = 2131230885;

    public static int drawable32 = 2131230728;

    public static int drawable33 = 2131230886;

    public static int drawable34 = 2131230729;

    public static int drawable35 = 2131230898;

    public static int drawable36 = 2131230730;

    public static int drawable37 = 2131230899;

    public static int drawable38 = 2131230731;

    public static int drawable39 = 2131230900;

    public static int drawable40 = 2131230732;

    public static int drawable41 = 2131230901;

    public static int drawable42 = 2131230733;

    public static int drawable43 = 2131230902;

    public static int drawable44 = 2131230734;

    public static int drawable45 = 2131230921;

    public static int drawable46 = 2131230735;

    public static int drawable47 = 2131230922;

    public static int drawable48 = 2131230736;

    public static int drawable49 = 2131230949;

    public static int drawable50 = 2131230737;

    public static int drawable51 = 2131230950;

    public static int drawable52 = 2131230738;

    public static int drawable53 = 2131230951;

    public static int drawable54 = 2131230739;

    public static int drawable55 = 2131230959;

    public static int drawable56 = 2131230740;

    public static int drawable57 = 2131230966;

    public static int drawable58 = 2131230741;

    public static int drawable59 = 2131230967;

    public static int drawable60 = 2131230742;

    public static int drawable61 = 2131230968;

    public static int drawable62 = 2131230743;

    public static int drawable63 = 2131230969;

    public static int drawable64 = 2131230744;

    public static int drawable65 = 2131230974;

    public static int drawable66 = 2131230745;

    public static int drawable67 = 2131230977;

    public static int drawable68 = 2131230746;

    public static int drawable69 = 2131230978;

    public static int drawable70 = 2131230747;

    public static int drawable71 = 2131230979;

    public static int drawable72 = 2131230748;

    public static int drawable73 = 2131230981;

    public static int drawable74 = 2131230749;

    public static int drawable75 = 2131230982;

    public static int drawable76 = 2131230750;

    public static int drawable77 = 2131230987;

    public static int drawable78 = 2131230751;

    public static int drawable79 = 2131230988;
  }

  /**
   * Two values, three apart.
   */
  public static final class IdRes {
    public static int id1 = 2131296260;

    public static int id2 = 2131296263;
  }

  /**
   * Ascending, with gaps between most neighbours.
   */
  public static final class LayoutRes {
    public static int layout1 = 2131427364;

    public static int layout2 = 2131427375;

    public static int layout3 = 2131427376;

    public static int layout4 = 2131427383;

    public static int layout5 = 2131427384;

    public static int layout6 = 2131427388;

    public static int layout7 = 2131427389;
  }

  /**
   * integer1 to integer18 are consecutive; integer19 stands apart, 37 above integer18.
   */
  public static final class IntegerRes {
    public static int integer1 = 2131624116;

    public static int integer2 = 2131624117;

    public static int integer3 = 2131624118;

    public static int integer4 = 2131624119;

    public static int integer5 = 2131624120;

    public static int integer6 = 2131624121;

    public static int integer7 = 2131624122;

    public static int integer8 = 2131624123;

    public static int integer9 = 2131624124;

    public static int integer10 = 2131624125;

    public static int integer11 = 2131624126;

    public static int integer12 = 2131624127;

    public static int integer13 = 2131624128;

    public static int integer14 = 2131624129;

    public static int integer15 = 2131624130;

    public static int integer16 = 2131624131;

    public static int integer17 = 2131624132;

    public static int integer18 = 2131624133;

    public static int integer19 = 2131624170;
  }

  public static final class StyleRes {
    public static int style1 = 2131689750;

    public static int style2 = 2131689751;

    public static int style3 = 2131689753;

    public static int style4 = 2131689756;

    public static int style5 = 2131689758;

    public static int style6 = 2131689869;

    public static int style7 = 2131689870;
  }

  /**
   * The index fields restart at 0 six times, giving runs of 12, 2, 3, 3, 5, 8 and 10 entries;
   * those run lengths are the same set as the lengths of the seven arrays at the end. Every array
   * is sorted ascending, so inserting a value shifts the position of each later entry.
   */
  public static final class StyleableRes {
    public static int styleableIndex1 = 0;

    public static int styleableIndex2 = 1;

    public static int styleableIndex3 = 2;

    public static int styleableIndex4 = 3;

    public static int styleableIndex5 = 4;

    public static int styleableIndex6 = 5;

    public static int styleableIndex7 = 6;

    public static int styleableIndex8 = 7;

    public static int styleableIndex9 = 8;

    public static int styleableIndex10 = 9;

    public static int styleableIndex11 = 10;

    public static int styleableIndex12 = 11;

    /**
     * Second run starts here, back at 0.
     */
    public static int styleableIndex13 = 0;

    public static int styleableIndex14 = 1;

    public static int styleableIndex15 = 0;

    public static int styleableIndex16 = 1;

    public static int styleableIndex17 = 2;

    public static int styleableIndex18 = 0;

    public static int styleableIndex19 = 1;

    public static int styleableIndex20 = 2;

    public static int styleableIndex21 = 0;

    public static int styleableIndex22 = 1;

    public static int styleableIndex23 = 2;

    public static int styleableIndex24 = 3;

    public static int styleableIndex25 = 4;

    public static int styleableIndex26 = 0;

    public static int styleableIndex27 = 1;

    public static int styleableIndex28 = 2;

    public static int styleableIndex29 = 3;

    public static int styleableIndex30 = 4;

    public static int styleableIndex31 = 5;

    public static int styleableIndex32 = 6;

    public static int styleableIndex33 = 7;

    public static int styleableIndex34 = 0;

    public static int styleableIndex35 = 1;

    public static int styleableIndex36 = 2;

    public static int styleableIndex37 = 3;

    public static int styleableIndex38 = 4;

    public static int styleableIndex39 = 5;

    public static int styleableIndex40 = 6;

    public static int styleableIndex41 = 7;

    public static int styleableIndex42 = 8;

    public static int styleableIndex43 = 9;

    /**
     * attr1 is the only AttrRes value here; the other four values appear in no AttrRes field.
     */
    public static int[] styleableAttrs1 = {16843173, 16843551, 16844359, 2130903087, 2130903267};

    /**
     * Eight consecutive values; six match attr6 to attr11, and the other two appear in no field of
     * this class.
     */
    public static int[] styleableAttrs2 = {2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240};

    /**
     * Holds attr5, attr12 to attr14 and attr18, after five values not found in AttrRes.
     */
    public static int[] styleableAttrs3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903231, 2130903241, 2130903242, 2130903243, 2130903443};

    /**
     * The only 12-entry array, and one of two arrays holding no AttrRes value.
     */
    public static int[] styleableAttrs4 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    /**
     * Its first entry equals the first entry of styleableAttrs1, so one number can appear in more
     * than one array.
     */
    public static int[] styleableAttrs5 = {16843173, 16844052};

    /**
     * Holds attr3, attr15 and attr16.
     */
    public static int[] styleableAttrs6 = {2130903133, 2130903256, 2130903257};

    /**
     * Holds attr2, attr4 and attr17.
     */
    public static int[] styleableAttrs7 = {2130903115, 2130903149, 2130903346};
  }
}
