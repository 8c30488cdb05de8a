/*
 * Defines named int result codes and no behavior. Each value appears once, so a code maps back to
 * a single name, and each name spells out its value, so names carry no meaning beyond the number.
 * Because every field is a static final int initialised with a literal, the compiler copies the
 * values into the classes that use them; changing one means recompiling those classes.
 */
package resultcodes;

/**
 * Only constants are declared, yet the class is public with the default constructor, so it can
 * still be instantiated.
 */
public class ResultCodes {
    /**
     * The only value above 551; zero and the 5xx values follow.
     */
    public static final int CODE_9999 = 9999;
    public static final int CODE_0 = 0;
    /**
     * The 5xx values are not in numeric order: 500, 504 and 551 come first, then 523, 525 and 526
     * below.
     */
    public static final int CODE_500 = 500;
    public static final int CODE_504 = 504;
    public static final int CODE_551 = 551;

    public static final int CODE_523 = 523;
    public static final int CODE_525 = 525;
    public static final int CODE_526 = 526;

    /**
     * Negative codes are grouped in blocks of ten thousand by magnitude, and no -7xxxx block is
     * defined. This first block is contiguous, -10001 to -10037, the longest run.
     */
    public static final int CODE_NEG_10001 = -10001;
    public static final int CODE_NEG_10002 = -10002;
    public static final int CODE_NEG_10003 = -10003;
    public static final int CODE_NEG_10004 = -10004;
    public static final int CODE_NEG_10005 = -10005;
    public static final int CODE_NEG_10006 = -10006;
    public static final int CODE_NEG_10007 = -10007;
    public static final int CODE_NEG_10008 = -10008;
    public static final int CODE_NEG_10009 = -10009;
    public static final int CODE_NEG_10010 = -10010;
    public static final int CODE_NEG_10011 = -10011;
    public static final int CODE_NEG_10012 = -10012;
    public static final int CODE_NEG_10013 = -10013;
    public static final int CODE_NEG_10014 = -10014;
    public static final int CODE_NEG_10015 = -10015;
    public static final int CODE_NEG_10016 = -10016;
    public static final int CODE_NEG_10017 = -10017;
    public static final int CODE_NEG_10018 = -10018;
    public static final int CODE_NEG_10019 = -10019;
    public static final int CODE_NEG_10020 = -10020;
    public static final int CODE_NEG_10021 = -10021;
    public static final int CODE_NEG_10022 = -10022;
    public static final int CODE_NEG_10023 = -10023;
    public static final int CODE_NEG_10024 = -10024;
    public static final int CODE_NEG_10025 = -10025;
    public static final int CODE_NEG_10026 = -10026;
    public static final int CODE_NEG_10027 = -10027;
    public static final int CODE_NEG_10028 = -10028;
    public static final int CODE_NEG_10029 = -10029;
    public static final int CODE_NEG_10030 = -10030;
    public static final int CODE_NEG_10031 = -10031;
    public static final int CODE_NEG_10032 = -10032;
    public static final int CODE_NEG_10033 = -10033;
    public static final int CODE_NEG_10034 = -10034;
    public static final int CODE_NEG_10035 = -10035;
    public static final int CODE_NEG_10036 = -10036;
    public static final int CODE_NEG_10037 = -10037;


    /**
     * Contiguous, -20001 to -20004.
     */
    public static final int CODE_NEG_20001 = -20001;
    public static final int CODE_NEG_20002 = -20002;
    public static final int CODE_NEG_20003 = -20003;
    public static final int CODE_NEG_20004 = -20004;

    /**
     * This block has -30001, then jumps to -30006 through -30010; no constants exist for -30002 to
     * -30005.
     */
    public static final int CODE_NEG_30001 = -30001;
    public static final int CODE_NEG_30006 = -30006;
    public static final int CODE_NEG_30007 = -30007;
    public static final int CODE_NEG_30008 = -30008;
    public static final int CODE_NEG_30009 = -30009;
    public static final int CODE_NEG_30010 = -30010;

    /**
     * Contiguous, -40001 to -40014.
     */
    public static final int CODE_NEG_40001 = -40001;
    public static final int CODE_NEG_40002 = -40002;
    public static final int CODE_NEG_40003 = -40003;
    public static final int CODE_NEG_40004 = -40004;
    public static final int CODE_NEG_40005 = -40005;
    public static final int CODE_NEG_40006 = -40006;
    public static final int CODE_NEG_40007 = -40007;
    public static final int CODE_NEG_40008 = -40008;
    public static final int CODE_NEG_40009 = -40009;
    public static final int CODE_NEG_40010 = -40010;
    public static final int CODE_NEG_40011 = -40011;
    public static final int CODE_NEG_40012 = -40012;
    public static final int CODE_NEG_40013 = -40013;
    public static final int CODE_NEG_40014 = -40014;

    /**
     * Contiguous, -50001 to -50020, the second longest run.
     */
    public static final int CODE_NEG_50001 = -50001;
    public static final int CODE_NEG_50002 = -50002;
    public static final int CODE_NEG_50003 = -50003;
    public static final int CODE_NEG_50004 = -50004;
    public static final int CODE_NEG_50005 = -50005;
    public static final int CODE_NEG_50006 = -50006;
    public static final int CODE_NEG_50007 = -50007;
    public static final int CODE_NEG_50008 = -50008;
    public static final int CODE_NEG_50009 = -50009;
    public static final int CODE_NEG_50010 = -50010;
    public static final int CODE_NEG_50011 = -50011;
    public static final int CODE_NEG_50012 = -50012;
    public static final int CODE_NEG_50013 = -50013;
    public static final int CODE_NEG_50014 = -50014;
    public static final int CODE_NEG_50015 = -50015;
    public static final int CODE_NEG_50016 = -50016;
    public static final int CODE_NEG_50017 = -50017;
    public static final int CODE_NEG_50018 = -50018;
    public static final int CODE_NEG_50019 = -50019;
    public static final int CODE_NEG_50020 = -50020;

    /**
     * Contiguous, -60001 to -60008.
     */
    public static final int CODE_NEG_60001 = -60001;
    public static final int CODE_NEG_60002 = -60002;
    public static final int CODE_NEG_60003 = -60003;
    public static final int CODE_NEG_60004 = -60004;
    public static final int CODE_NEG_60005 = -60005;
    public static final int CODE_NEG_60006 = -60006;
    public static final int CODE_NEG_60007 = -60007;
    public static final int CODE_NEG_60008 = -60008;


    /**
     * Contiguous, -80001 to -80009, directly after the -6xxxx block.
     */
    public static final int CODE_NEG_80001 = -80001;
    public static final int CODE_NEG_80002 = -80002;
    public static final int CODE_NEG_80003 = -80003;
    public static final int CODE_NEG_80004 = -80004;
    public static final int CODE_NEG_80005 = -80005;
    public static final int CODE_NEG_80006 = -80006;
    public static final int CODE_NEG_80007 = -80007;
    public static final int CODE_NEG_80008 = -80008;
    public static final int CODE_NEG_80009 = -80009;

    /**
     * This block begins at -90010, not -90001, and runs to -90016.
     */
    public static final int CODE_NEG_90010 = -90010;
    public static final int CODE_NEG_90011 = -90011;
    public static final int CODE_NEG_90012 = -90012;
    public static final int CODE_NEG_90013 = -90013;
    public static final int CODE_NEG_90014 = -90014;
    public static final int CODE_NEG_90015 = -90015;
    public static final int CODE_NEG_90016 = -90016;


    /**
     * Six digits: -100001 and -100002 lie below every five-digit code, so a range test such as
     * code > -100000 excludes them.
     */
    public static final int CODE_NEG_100001 = -100001;
    public static final int CODE_NEG_100002 = -100002;
}
