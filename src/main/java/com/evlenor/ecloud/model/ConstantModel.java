/*
 * Holds the fixed values of a chat client: string ids for special conversations, paging sizes, the
 * emoji picker's drawable list, two maps between short text codes and drawables, send-state
 * labels, and nested classes of integer codes for messages, chats, uploads and users. A static
 * initializer fills the three public maps once, when the class is first loaded, so readers see
 * them populated. A few static helpers turn a reminder code into a label, test a character or
 * string, stamp the current time, and build a group id from the clock, a padded user id and a
 * rolling counter kept in a private static field.
 */
package com.evlenor.ecloud.model;

import com.evlenor.ecloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class ConstantModel {

    /**
     * These conversation ids are strings, so compare them with equals rather than ==. An int id
     * turned into text with String.valueOf matches only if it has the same digits and no leading
     * zeros.
     */
    public static final String EC_CHATID = "1000000000000000000";
    public static final String ROBOT_CHATID = "999996";
    public static final String BROADCAST_CHATID = "99999997";
    public static final String FILE_HELPER = "3";
    public static final String CHAT_HELPER = "1999999";
    public static final String HIDE_ALL_ID = "666666";
    public static final String EC_NHHOT = "1387201386";
    public static final String FLAG_HOME_WORD_APP = "1234567654";
    public static final String EC_BGY ="110100";
    public static final String EMAIL_ID = "1387201388";
    public static final String IT_SERVICE = "131499";

    /**
     * Unlike the ids above, this one is an int, so it compares directly against numeric department
     * ids.
     */
    public static final int EC_DEPT_ID = 99496;

    /**
     * It is a float, so dividing an int count by it keeps the fraction: 25 / PAGE_SIZE is about
     * 2.08, not the 2 that int division would give.
     */
    public static final float PAGE_SIZE = 12;

    /**
     * As an int, dividing by it truncates: 45 / CHAT_PAGE_SIZE is 2.
     */
    public static final int CHAT_PAGE_SIZE =20;

    /**
     * Holds 99 drawable ids in picker order: faces 01 to 90, then 106 to 114, with nothing for 91
     * to 105. A face's position here is only its slot in the picker; its text code comes from the
     * maps below. A new face therefore needs an entry here and in both maps.
     */
    public static final int common_face_array[]={
            R.drawable.face_01weixiao,//微笑
            R.drawable.face_02piezui,//撇嘴
            R.drawable.face_03se,//色
            R.drawable.face_04fadai,//发呆
            R.drawable.face_05deyi,//得意
            R.drawable.face_06liulei,//流泪
            R.drawable.face_07haixiu,//害羞
            R.drawable.face_08bizui,//闭嘴
            R.drawable.face_09shui,//睡
            R.drawable.face_10daku,//大哭
            R.drawable.face_11ganga,//尴尬
            R.drawable.face_12fanu,//发怒
            R.drawable.face_13tiaopi,//调皮
            R.drawable.face_14ciya,//呲牙
            R.drawable.face_15jingya,//惊讶
            R.drawable.face_16nanguo,//难过
            R.drawable.face_17ku,//酷
            R.drawable.face_18jiong,//囧
            R.drawable.face_19zhuakuang,//抓狂
            R.drawable.face_20tu,//吐
            R.drawable.face_21touxiao,//偷笑
            R.drawable.face_22yukuai,//愉快
            R.drawable.face_23baiyan,//白眼
            R.drawable.face_24aoman,//傲慢
            R.drawable.face_25jie,//饥饿
            R.drawable.face_26kun,//困
            R.drawable.face_27jingkong,//惊恐
            R.drawable.face_28liuhan,//流汗
            R.drawable.face_29hanxiao,//憨笑
            R.drawable.face_30youxian,//悠闲
            R.drawable.face_31fendou,//奋斗
            R.drawable.face_32zhouma,//咒骂
            R.drawable.face_33yiwen,//疑问
            R.drawable.face_34xu,//嘘
            R.drawable.face_35yun,//晕
            R.drawable.face_36fengle,//疯了
            R.drawable.face_37shuai,//衰
            R.drawable.face_38kulou,//骷髅
            R.drawable.face_39qiaoda,//敲打
            R.drawable.face_40zaijian,//再见
            R.drawable.face_41cahan,//擦汗
            R.drawable.face_42koubi,//扣鼻
            R.drawable.face_43guzhang,//鼓掌
            R.drawable.face_44qiudale,//糗大了
            R.drawable.face_45huaixiao,//坏笑
            R.drawable.face_46zuohengheng,//左哼哼
            R.drawable.face_47youhengheng,//右哼哼
            R.drawable.face_48haqian,//哈欠
            R.drawable.face_49bishi,//鄙视
            R.drawable.face_50weiqu,//委屈
            R.drawable.face_51kuaiku,//快哭了
            R.drawable.face_52yinxian,//阴险
            R.drawable.face_53qinqin,//亲亲
            R.drawable.face_54he,//吓
            R.drawable.face_55kelian,//可怜
            R.drawable.face_56caidao,//菜刀
            R.drawable.face_57xigua,//西瓜
            R.drawable.face_58pijiu,//啤酒
            R.drawable.face_59lanqiu,//篮球
            R.drawable.face_60pingpang,//乒乓
            R.drawable.face_61kafei,//咖啡
            R.drawable.face_62fan,//饭
            R.drawable.face_63zhutou,//猪头
            R.drawable.face_64meigui,//玫瑰
            R.drawable.face_65diaoxie,//凋谢
            R.drawable.face_66zuichun,//嘴唇
            R.drawable.face_67aixin,//爱心
            R.drawable.face_68xinsui,//心碎
            R.drawable.face_69dangao,//蛋糕
            R.drawable.face_70shandian,//闪电
            R.drawable.face_71zhadan,//炸弹
            R.drawable.face_72dao,//刀
            R.drawable.face_73zuqiu,//足球
            R.drawable.face_74piaochong,//瓢虫
            R.drawable.face_75bianbian,//便便
            R.drawable.face_76yueliang,//月亮
            R.drawable.face_77taiyang,//太阳
            R.drawable.face_78liwu,//礼物
            R.drawable.face_79yongbao,//拥抱
            R.drawable.face_80qiang,//强
            R.drawable.face_81ruo,//弱
            R.drawable.face_82woshou,//握手
            R.drawable.face_83shengli,//胜利
            R.drawable.face_84baoquan,//抱拳
            R.drawable.face_85gouyin,//勾引
            R.drawable.face_86quantou,//拳头
            R.drawable.face_87chajin,//差劲
            R.drawable.face_88aini,//爱你
            R.drawable.face_89no,//没有
            R.drawable.face_90ok,//好

            R.drawable.face_106jianxiao,//奸笑
            R.drawable.face_107heiha,//嘿哈
            R.drawable.face_108wulian,//捂脸
            R.drawable.face_109jizhi,//机智

            R.drawable.face_110cha,  //茶
            R.drawable.face_111hongbao, //红包
            R.drawable.face_112lazhu, //蜡烛
            R.drawable.face_113ye, //椰子
            R.drawable.face_114zhoumei //皱眉


    };

    /**
     * This array has length 0. Loops over it run zero times, and any index access throws
     * ArrayIndexOutOfBoundsException.
     */
    public  static final int niu_face_array[]={};


    /**
     * Maps a short text code such as "wx" to its drawable id. Looking up an unknown code returns
     * null, and unboxing that null into an int throws NullPointerException.
     */
    public static HashMap<String, Integer> name_face_mapping = new HashMap<String, Integer>();
    /**
     * Reverse of name_face_mapping, from drawable id to text code. Both maps are filled with the
     * same 99 pairs, so turning a code into a drawable and back gives the original code.
     */
    public static HashMap<Integer, String> face_name_mapping = new HashMap<Integer, String>();
    /**
     * Labels for send states. The keys 0, 1, 2, 3 and 9 match SendFlag's SEND, UNSEND, SEND_ERR,
     * READED and SEND_INVALID. SendFlag.UPLOADING (4) and DOWNLOAD_ERR (100) have no entry, so get
     * returns null for them.
     */
    public static HashMap<Integer,String> MessageStauts = new HashMap<>();

    static {
        // This block runs once, on first use of the class, before any static method here returns,
        // so the maps are full by the time callers read them. The maps are ordinary public
        // HashMaps, so a later put by any code changes the table for every caller.
        name_face_mapping.put("wx",R.drawable.face_01weixiao);
        name_face_mapping.put("pz",R.drawable.face_02piezui);
        name_face_mapping.put("se",R.drawable.face_03se);
        name_face_mapping.put("fd",R.drawable.face_04fadai);
        name_face_mapping.put("dy",R.drawable.face_05deyi);
        name_face_mapping.put("ll",R.drawable.face_06liulei);
        name_face_mapping.put("hx",R.drawable.face_07haixiu);
        name_face_mapping.put("bz",R.drawable.face_08bizui);
        name_face_mapping.put("shui",R.drawable.face_09shui);
        name_face_mapping.put("dk",R.drawable.face_10daku);
        name_face_mapping.put("gg",R.drawable.face_11ganga);
        name_face_mapping.put("fn",R.drawable.face_12fanu);
        name_face_mapping.put("tp",R.drawable.face_13tiaopi);
        name_face_mapping.put("cy",R.drawable.face_14ciya);
        name_face_mapping.put("jy",R.drawable.face_15jingya);
        name_face_mapping.put("ng",R.drawable.face_16nanguo);
        name_face_mapping.put("ku",R.drawable.face_17ku);
        name_face_mapping.put("jiong",R.drawable.face_18jiong);
        name_face_mapping.put("zk",R.drawable.face_19zhuakuang);
        name_face_mapping.put("tu",R.drawable.face_20tu);
        name_face_mapping.put("tx",R.drawable.face_21touxiao);
        name_face_mapping.put("yk",R.drawable.face_22yukuai);
        name_face_mapping.put("by",R.drawable.face_23baiyan);
        name_face_mapping.put("am",R.drawable.face_24aoman);
        name_face_mapping.put("je",R.drawable.face_25jie);
        name_face_mapping.put("kun",R.drawable.face_26kun);
        name_face_mapping.put("jk",R.drawable.face_27jingkong);
        name_face_mapping.put("lh",R.drawable.face_28liuhan);
        name_face_mapping.put("hxiao",R.drawable.face_29hanxiao);
        name_face_mapping.put("yx",R.drawable.face_30youxian);
        name_face_mapping.put("fdou",R.drawable.face_31fendou);
        name_face_mapping.put("zm",R.drawable.face_32zhouma);
        name_face_mapping.put("yw",R.drawable.face_33yiwen);
        name_face_mapping.put("xu",R.drawable.face_34xu);
        name_face_mapping.put("yun",R.drawable.face_35yun);
        name_face_mapping.put("fl",R.drawable.face_36fengle);
        name_face_mapping.put("shuai",R.drawable.face_37shuai);
        name_face_mapping.put("kl",R.drawable.face_38kulou);
        name_face_mapping.put("qd",R.drawable.face_39qiaoda);
        name_face_mapping.put("zj",R.drawable.face_40zaijian);
        name_face_mapping.put("ch",R.drawable.face_41cahan);
        name_face_mapping.put("kb",R.drawable.face_42koubi);
        name_face_mapping.put("gz",R.drawable.face_43guzhang);
        name_face_mapping.put("qdl",R.drawable.face_44qiudale);
        name_face_mapping.put("huaix",R.drawable.face_45huaixiao);
        name_face_mapping.put("zhh",R.drawable.face_46zuohengheng);
        name_face_mapping.put("yhh",R.drawable.face_47youhengheng);
        name_face_mapping.put("hq",R.drawable.face_48haqian);
        name_face_mapping.put("bs",R.drawable.face_49bishi);
        name_face_mapping.put("wq",R.drawable.face_50weiqu);
        name_face_mapping.put("kk",R.drawable.face_51kuaiku);
        name_face_mapping.put("yxian",R.drawable.face_52yinxian);
        name_face_mapping.put("qq",R.drawable.face_53qinqin);
        name_face_mapping.put("he",R.drawable.face_54he);
        name_face_mapping.put("klian",R.drawable.face_55kelian);
        name_face_mapping.put("cd",R.drawable.face_56caidao);
        name_face_mapping.put("xg",R.drawable.face_57xigua);
        name_face_mapping.put("pj",R.drawable.face_58pijiu);
        name_face_mapping.put("lq",R.drawable.face_59lanqiu);
        name_face_mapping.put("pp",R.drawable.face_60pingpang);
        name_face_mapping.put("kf",R.drawable.face_61kafei);
        name_face_mapping.put("fan",R.drawable.face_62fan);
        name_face_mapping.put("zt",R.drawable.face_63zhutou);
        name_face_mapping.put("mg",R.drawable.face_64meigui);
        name_face_mapping.put("dx",R.drawable.face_65diaoxie);
        name_face_mapping.put("zc",R.drawable.face_66zuichun);
        name_face_mapping.put("ax",R.drawable.face_67aixin);
        name_face_mapping.put("xs",R.drawable.face_68xinsui);
        name_face_mapping.put("dg",R.drawable.face_69dangao);
        name_face_mapping.put("sd",R.drawable.face_70shandian);
        name_face_mapping.put("zd",R.drawable.face_71zhadan);
        name_face_mapping.put("dao",R.drawable.face_72dao);
        name_face_mapping.put("zq",R.drawable.face_73zuqiu);
        name_face_mapping.put("pc",R.drawable.face_74piaochong);
        name_face_mapping.put("bb",R.drawable.face_75bianbian);
        name_face_mapping.put("yl",R.drawable.face_76yueliang);
        name_face_mapping.put("ty",R.drawable.face_77taiyang);
        name_face_mapping.put("lw",R.drawable.face_78liwu);
        name_face_mapping.put("yb",R.drawable.face_79yongbao);
        name_face_mapping.put("qiang",R.drawable.face_80qiang);
        name_face_mapping.put("ruo",R.drawable.face_81ruo);
        name_face_mapping.put("ws",R.drawable.face_82woshou);
        name_face_mapping.put("sl",R.drawable.face_83shengli);
        name_face_mapping.put("bq",R.drawable.face_84baoquan);
        name_face_mapping.put("gy",R.drawable.face_85gouyin);
        name_face_mapping.put("qt",R.drawable.face_86quantou);
        name_face_mapping.put("cj",R.drawable.face_87chajin);
        name_face_mapping.put("an",R.drawable.face_88aini);
        name_face_mapping.put("no",R.drawable.face_89no);
        name_face_mapping.put("ok",R.drawable.face_90ok);
        name_face_mapping.put("jx",R.drawable.face_106jianxiao);
        name_face_mapping.put("hh",R.drawable.face_107heiha);
        name_face_mapping.put("wl",R.drawable.face_108wulian);
        name_face_mapping.put("jz", R.drawable.face_109jizhi);
        name_face_mapping.put("cha", R.drawable.face_110cha);
        name_face_mapping.put("hb", R.drawable.face_111hongbao);
        name_face_mapping.put("lz", R.drawable.face_112lazhu);
        name_face_mapping.put("ye", R.drawable.face_113ye);
        name_face_mapping.put("zmei", R.drawable.face_114zhoumei);








        // Keep these reverse entries in step with the forward ones above. A face added to only one
        // map converts in one direction and gives null in the other.
        face_name_mapping.put(R.drawable.face_01weixiao,"wx");
        face_name_mapping.put(R.drawable.face_02piezui,"pz");
        face_name_mapping.put(R.drawable.face_03se,"se");
        face_name_mapping.put(R.drawable.face_04fadai,"fd");
        face_name_mapping.put(R.drawable.face_05deyi,"dy");
        face_name_mapping.put(R.drawable.face_06liulei,"ll");
        face_name_mapping.put(R.drawable.face_07haixiu,"hx");
        face_name_mapping.put(R.drawable.face_08bizui,"bz");
        face_name_mapping.put(R.drawable.face_09shui,"shui");
        face_name_mapping.put(R.drawable.face_10daku,"dk");
        face_name_mapping.put(R.drawable.face_11ganga,"gg");
        face_name_mapping.put(R.drawable.face_12fanu,"fn");
        face_name_mapping.put(R.drawable.face_13tiaopi,"tp");
        face_name_mapping.put(R.drawable.face_14ciya,"cy");
        face_name_mapping.put(R.drawable.face_15jingya,"jy");
        face_name_mapping.put(R.drawable.face_16nanguo,"ng");
        face_name_mapping.put(R.drawable.face_17ku,"ku");
        face_name_mapping.put(R.drawable.face_18jiong,"jiong");
        face_name_mapping.put(R.drawable.face_19zhuakuang,"zk");
        face_name_mapping.put(R.drawable.face_20tu,"tu");
        face_name_mapping.put(R.drawable.face_21touxiao,"tx");
        face_name_mapping.put(R.drawable.face_22yukuai,"yk");
        face_name_mapping.put(R.drawable.face_23baiyan,"by");
        face_name_mapping.put(R.drawable.face_24aoman,"am");
        face_name_mapping.put(R.drawable.face_25jie,"je");
        face_name_mapping.put(R.drawable.face_26kun,"kun");
        face_name_mapping.put(R.drawable.face_27jingkong,"jk");
        face_name_mapping.put(R.drawable.face_28liuhan,"lh");
        face_name_mapping.put(R.drawable.face_29hanxiao,"hxiao");
        face_name_mapping.put(R.drawable.face_30youxian,"yx");
        face_name_mapping.put(R.drawable.face_31fendou,"fdou");
        face_name_mapping.put(R.drawable.face_32zhouma,"zm");
        face_name_mapping.put(R.drawable.face_33yiwen,"yw");
        face_name_mapping.put(R.drawable.face_34xu,"xu");
        face_name_mapping.put(R.drawable.face_35yun,"yun");
        face_name_mapping.put(R.drawable.face_36fengle,"fl");
        face_name_mapping.put(R.drawable.face_37shuai,"shuai");
        face_name_mapping.put(R.drawable.face_38kulou,"kl");
        face_name_mapping.put(R.drawable.face_39qiaoda,"qd");
        face_name_mapping.put(R.drawable.face_40zaijian,"zj");
        face_name_mapping.put(R.drawable.face_41cahan,"ch");
        face_name_mapping.put(R.drawable.face_42koubi,"kb");
        face_name_mapping.put(R.drawable.face_43guzhang,"gz");
        face_name_mapping.put(R.drawable.face_44qiudale,"qdl");
        face_name_mapping.put(R.drawable.face_45huaixiao,"huaix");
        face_name_mapping.put(R.drawable.face_46zuohengheng,"zhh");
        face_name_mapping.put(R.drawable.face_47youhengheng,"yhh");
        face_name_mapping.put(R.drawable.face_48haqian,"hq");
        face_name_mapping.put(R.drawable.face_49bishi,"bs");
        face_name_mapping.put(R.drawable.face_50weiqu,"wq");
        face_name_mapping.put(R.drawable.face_51kuaiku,"kk");
        face_name_mapping.put(R.drawable.face_52yinxian,"yxian");
        face_name_mapping.put(R.drawable.face_53qinqin,"qq");
        face_name_mapping.put(R.drawable.face_54he,"he");
        face_name_mapping.put(R.drawable.face_55kelian,"klian");
        face_name_mapping.put(R.drawable.face_56caidao,"cd");
        face_name_mapping.put(R.drawable.face_57xigua,"xg");
        face_name_mapping.put(R.drawable.face_58pijiu,"pj");
        face_name_mapping.put(R.drawable.face_59lanqiu,"lq");
        face_name_mapping.put(R.drawable.face_60pingpang,"pp");
        face_name_mapping.put(R.drawable.face_61kafei,"kf");
        face_name_mapping.put(R.drawable.face_62fan,"fan");
        face_name_mapping.put(R.drawable.face_63zhutou,"zt");
        face_name_mapping.put(R.drawable.face_64meigui,"mg");
        face_name_mapping.put(R.drawable.face_65diaoxie,"dx");
        face_name_mapping.put(R.drawable.face_66zuichun,"zc");
        face_name_mapping.put(R.drawable.face_67aixin,"ax");
        face_name_mapping.put(R.drawable.face_68xinsui,"xs");
        face_name_mapping.put(R.drawable.face_69dangao,"dg");
        face_name_mapping.put(R.drawable.face_70shandian,"sd");
        face_name_mapping.put(R.drawable.face_71zhadan,"zd");
        face_name_mapping.put(R.drawable.face_72dao,"dao");
        face_name_mapping.put(R.drawable.face_73zuqiu,"zq");
        face_name_mapping.put(R.drawable.face_74piaochong,"pc");
        face_name_mapping.put(R.drawable.face_75bianbian,"bb");
        face_name_mapping.put(R.drawable.face_76yueliang,"yl");
        face_name_mapping.put(R.drawable.face_77taiyang,"ty");
        face_name_mapping.put(R.drawable.face_78liwu,"lw");
        face_name_mapping.put(R.drawable.face_79yongbao,"yb");
        face_name_mapping.put(R.drawable.face_80qiang,"qiang");
        face_name_mapping.put(R.drawable.face_81ruo,"ruo");
        face_name_mapping.put(R.drawable.face_82woshou,"ws");
        face_name_mapping.put(R.drawable.face_83shengli,"sl");
        face_name_mapping.put(R.drawable.face_84baoquan,"bq");
        face_name_mapping.put(R.drawable.face_85gouyin,"gy");
        face_name_mapping.put(R.drawable.face_86quantou,"qt");
        face_name_mapping.put(R.drawable.face_87chajin,"cj");
        face_name_mapping.put(R.drawable.face_88aini,"an");
        face_name_mapping.put(R.drawable.face_89no,"no");
        face_name_mapping.put(R.drawable.face_90ok,"ok");
        face_name_mapping.put(R.drawable.face_106jianxiao,"jx");
        face_name_mapping.put(R.drawable.face_107heiha,"hh");
        face_name_mapping.put(R.drawable.face_108wulian,"wl");
        face_name_mapping.put(R.drawable.face_109jizhi, "jz");
        face_name_mapping.put(R.drawable.face_110cha, "cha");
        face_name_mapping.put(R.drawable.face_111hongbao, "hb");
        face_name_mapping.put(R.drawable.face_112lazhu, "lz");
        face_name_mapping.put(R.drawable.face_113ye, "ye");
        face_name_mapping.put(R.drawable.face_114zhoumei, "zmei");

        // In order, the labels mean sent, pending, failed, read, and "invalid group, send failed".
        MessageStauts.put(0,"已发");
        MessageStauts.put(1,"待发");
        MessageStauts.put(2,"失败");
        MessageStauts.put(3,"已读");
        MessageStauts.put(9,"无效群组,发送失败");


    }


    /**
     * Turns a reminder code from 0 to 5 into its label: no reminder, on time, 10 minutes before,
     * 30 minutes before, 1 hour before, 1 day before. Any other code, negatives included, falls
     * out of the switch and gets the empty string; for example, 6 returns "".
     */
    public static String getScheduleType(int type){
        switch (type) {
            case 0:
                return "不提醒";
            case 1:
                return "正点";
            case 2:
                return "10分前";
            case 3:
                return "30分前";
            case 4:
                return "1小时前";
            case 5:
                return "1天前";
        }
        return "";
    }

    /**
     * Looks only at the first char. It returns true when that char's code is between 19968 and
     * 40891 (0x4E00 to 0x9FBB), a range within the CJK Unified Ideographs block. Later chars are
     * ignored, so "中a" gives true and "a中" gives false. An empty string makes charAt(0) throw
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public static boolean isChinese(String str){
        if(str.charAt(0)>=19968&&str.charAt(0)<=40891){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts ASCII letters only: 97 to 122 are 'a' to 'z' and 65 to 90 are 'A' to 'Z'. Accented
     * and full-width letters return false, unlike Character.isLetter.
     */
    public static boolean isLetter(char ch) {
        if ((ch >= 97 && ch <= 122) || (ch >= 65 && ch <= 90))
            return true;
        else return false;
    }

    /**
     * Compares the whole string, not each char. It returns false only when content is exactly one
     * of the twelve listed characters, and true otherwise, so "a", "" and "a/b" all give true.
     * Null content throws NullPointerException at the first equals call.
     */
    public static boolean isSymbol(String content){

        // The first nine checks cover backslash, slash, colon, asterisk, question mark, angle
        // brackets, pipe and double quote, the characters Windows does not allow in file names.
        // Comma, apostrophe and semicolon follow.
        if(content.equals("\\"))
            return false;
        if(content.equals("/"))
            return false;
        if(content.equals(":"))
            return false;
        if(content.equals("*"))
            return false;
        if(content.equals("?"))
            return false;
        if(content.equals("<"))
            return false;
        if(content.equals(">"))
            return false;
        if(content.equals("|"))
            return false;
        if(content.equals("\""))
            return false;
        if(content.equals(","))
            return false;
        if(content.equals("'"))
            return false;
        if(content.equals(";"))
            return false;

        return true;
    }
    
    /**
     * A one-digit suffix shared by every getGroupId call in the process. It starts at 0, is
     * changed only in getGroupId, and from then on cycles through 1 to 9.
     */
    private static int NUMBER = 0;

    /**
     * Each call builds a new formatter, so no SimpleDateFormat instance is shared between callers.
     * The text uses the default time zone, a 24-hour clock and zero-padded fields.
     */
    public static final String getcurDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }
    /**
     * Joins three parts: seconds since the epoch, the user id padded with zeros to 8 digits, and
     * one counter digit. Example: user_id 1234 with NUMBER at 9 gives "00001234", NUMBER wraps to
     * 1, and the result is the seconds value followed by "000012341". Calls for the same user
     * within one second differ only in that last digit, which has nine possible values.
     */
    public static final String getGroupId(int user_id){

        String data = null ;
        String leftzero = "00000000";
        long timestamp= System.currentTimeMillis()/1000 ;
        String id = String.valueOf(user_id);
        // substring(0, 8 - length) adds exactly the missing zeros, for example 3 zeros for a
        // 5-digit id. Ids of 8 or more digits skip this step and stay whole, which makes the
        // result longer.
        if(id.length()<8){
            id = leftzero.substring(0,8-id.length()) + id;
        }
        // Wraps the counter from 9 to 1, never to 0: it is set to 0 and then incremented. So the
        // suffix runs 1 to 9 and stays a single digit.
        if(NUMBER==9){
            NUMBER=0;
            NUMBER++;
        } else {
            NUMBER++;
        }
        // Because id is a String, the + operators join text instead of adding numbers, so the long
        // timestamp contributes its decimal digits in front.
        data = timestamp+id+String.valueOf(NUMBER);
        return data;

    }

    /**
     * The nested holders are inner classes, which Java allows here because their fields are
     * compile-time constants. Callers read them as ConstantModel.ConferenceMsgType.confModify
     * without an instance. Conference notices use codes 201 to 207.
     */
    public  final class ConferenceMsgType {
        public static final int confModify = 201;
        public static final int confExceedMember = 202;
        public static final int confRemoveMember = 203;
        public static final int confCancel = 204;
        public static final int confInvitation = 205;
        public static final int confSignOut = 206 ;
        public static final int confStartNotic = 207;
    }

    /**
     * These codes, 305 to 307, do not overlap the 201 to 207 conference codes above.
     */
    public final class OtherMsgType {
        public static final int text = 305;
        public static final int image = 306;
        public static final int text_image = 307;

    }

    /**
     * Numbering starts at 1, so an int left at its default of 0 matches no upload source.
     */
    public final class UploadType {
        public static final int Cloud2Cloud = 1;
        public static final int WXService2Cloud = 2;
        public static final int LocalFile2Cloud = 3;
    }

    /**
     * Also starts at 1, so 0 names no save type. These values differ from FileType and
     * MessageType, so compare a value only against the class it came from.
     */
    public final class SaveFileType {
        public static final int File = 1;
        public static final int Image = 2;
        public static final int Video = 3;
    }

    /**
     * These tags run from 0 to 4 with no gaps.
     */
    public final class ScheduleFromTag {
        public static final int GRROUP_SCHEDULE = 0;
        public static final int NEW_SCHEDULE = 1;
        public static final int EDIT_SCHEDULE = 2;
        public static final int SINGE_SCHEDULE = 3;
        public static final int ADD_SCHEDULE_MEMBER = 4;

    }
    /**
     * NO_UPLOAD is 0, so an int field left at its default reads as not uploaded.
     */
    public final class UploadStatus {
        public static final int NO_UPLOAD = 0;
        public static final int UPLOADING = 1;
        public static final int UPLOAD_SUC = 2;
        public static final int UPLOAD_FAIL = 3;
    }

    /**
     * NO is 0, so a default int reads as not hidden.
     */
    public final class HideStatus {
        public static final int NO = 0;
        public static final int YES = 1;
    }

    /**
     * FILE is 2 here, while MessageType.FILE is 4 and SaveFileType.File is 1. The same word has a
     * different value in each class.
     */
    public final class FileType {
        public static final int IMAGE = 0;
        public static final int THUMBNAIL = 1;
        public static final int FILE = 2;
    }

    /**
     * 0 is the unknown terminal, so a default int falls into it.
     */
    public final class UserTerminal {
        public static final int Unkonw = 0;
        public static final int Android = 1;
        public static final int Ios = 2;
        public static final int PC = 3;
    }
    /**
     * OFFLINE is 0, so a default int reads as offline.
     */
    public final class UserStatus {
        public static final int OFFLINE=0;
        public static final int ONLINE=1;
        public static final int LEAVE=2;
        public static final int LOGOUT=3;


    }

    /**
     * NORMAL_MSG is 0, so a default int reads as a normal message.
     */
    public final class MsgType{
        public static final int NORMAL_MSG = 0;
        public static final int YHBY_MSG = 1;
        public static final int YHWY_MSG = 2;
        public static final int REVOKE_MSG=3;

    }

    /**
     * Content kinds use 0 to 9. Revoke and group notice are 50 and 52, and system and platform
     * items are 100 to 105. Values between these ranges have no name here.
     */
    public final class MessageType{
        public final static int TEXT = 0;
        public final static int IMAGE = 1;
        public final static int AUDIO = 2;
        public final static int VIDEO = 3;
        public final static int FILE = 4;
        public final static int P2P = 5;
        public final static int FILEACCEPT = 6;
        public final static int LONGTEXT = 7;
        public final static int LEAVEREPLY = 8;
        public final static int CLOUDFILE = 9;
        public final static int MAILTYPE = 101;
        public final static int TODOTYPE= 102;
        public final static int COFERENCETYPE=103;
        public final static int PLAT_TEXT_CONTENT=104;
        public final static int PLAT_IMAGE_TEXT_CONTENT=105;
        public final static int SYSTEM =100;
        public final static int REVOKE = 50 ;
        public final static  int GROUP_NOTICE = 52;
    }

    /**
     * The values are not contiguous: 1, 2, 7 and 9 to 14 are unused, and MORE is 100. They cannot
     * index an array of fields directly.
     */
    public final class UserInfoEdit{
        public final static int SEX = 0;
        public final static int ADDRESS = 3;
        public final static int TEL = 4;
        public final static int MOBILE = 5;
        public final static int PASSWORD = 6;
        public final static int SIGN = 8;
        public final static int ALBUM = 15;
        public final static int MORE = 100;
    }


    /**
     * FEMALE is 0, so a default int reads as female.
     */
    public final  class Sex{
        public final static int FEMALE = 0;
        public final static int MALE = 1;
    }

    /**
     * UNREAD is 0, so a default int reads as unread.
     */
    public final class ReadFlag{
        public final static int UNREAD = 0;
        public final static int READ = 1;
    }

    /**
     * UNRECEIP is 0, so a default int reads as having no receipt.
     */
    public final class ReceiptFlag{
        public final static int UNRECEIP = 0;
        public final static  int RECEIP = 1;
        public final static  int SENTRECEIP =2;
    }

    /**
     * Values are not in declaration order. READED is 3, between SEND_ERR and UPLOADING, and 5 to 8
     * are unused.
     */
    public final class SendFlag {
        public final static int SEND = 0;
        public final static int UNSEND = 1;
        public final static int SEND_ERR = 2;
        public final static int UPLOADING = 4;
        public final static int SEND_INVALID = 9;
        public final static int DOWNLOAD_ERR = 100;
        public final static int READED = 3;

    }

    /**
     * Numbering starts at 1, so 0 matches neither direction.
     */
    public final class FromOrTo {
        public final static int From = 1;
        public final static int To = 2;
    }

    /**
     * CREATECHAT is -1 and DELETED is 100, both outside the 0 to 10 range of the other chat kinds.
     */
    public final class Chattype {
        public static final int CHAT_SINGLE = 0;
        public static final int CHAT_GROUP = 1;
        public static final int CHAT_FGROUP = 2;
        public static final int CHAT_SELF = 3;
        public static final int CREATECHAT = -1;
        public static final int CHAT_GROUP_SELF = 4;
        public static final int SCHEDULE_HELPER = 5;
        public static final int CHAT_FGROUP_SELF = 5;
        public static final int WX = 6;
        public static final int CHAT_YHWY = 7 ;
        public static final int CHAT_BROADCAST = 8 ;
        public static final int EC_TOTEL = 9 ;
        public static final int CHAT_DEPARTMENT = 10 ;
        public static final int DELETED = 100;
    }

    /**
     * CHAT_FGROUP is 0 here but 2 in Chattype, so always qualify it with its class name.
     */
    public final class FGroupType {
        public static final int CHAT_FGROUP = 0;
        public static final int CHAT_DEPARTMENT_GROUP = 1;
    }

    /**
     * WX is 0 here but 6 in Chattype. As with FGroupType, compare a value only against the class
     * that produced it.
     */
    public final class ChatGroupType {
        public static final int WX = 0;
        public static final int WXGROUP = 1;
        public static final int SCHEDULE = 2;
        public static final int IM    = 3 ;
        public static final int WXSUBGROUP = 4;
        public static final int CSAIRHOT = 5;
        public static final int DBNOTICE = 6;
        public static final int EMAIL = 7;
    }
}
