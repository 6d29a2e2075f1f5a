/*
 * Holds the server endpoint addresses the app calls, as public static final strings, plus one int
 * constant; the class has no methods or state beyond these constants. All addresses share one host
 * and are grouped under a few first path segments, so moving one group to another service means
 * editing every constant in that group. Each constant is a compile-time constant, so its value is
 * copied into every class that reads it, and a change here takes effect only after those classes
 * are rebuilt.
 */
package com.privirix.androidsjb.utils;

public class ZnUrl {
    /**
     * The trailing numbers in these names are not unique keys: _10, _15, _25 and others appear on
     * several constants with different addresses, so look constants up by their full name.
     */
    public static final String url_yonghuxieyi_3 = "https://www.appserver.example/xbsjb/xieyi1";//用户协议
    public static final String url_yinsixieyi_4 = "https://www.appserver.example/xbsjb/xieyi2";//隐私协议二


    public static final String url_hqyanzhengma_5 = "https://www.appserver.example/xbsjb/getcode";//获取验证码
    public static final String url_checkyzm_6 = "https://www.appserver.example/xbsjb/checkcode"; //验证验证码

    public static final String url_shangchuanyh_7 = "https://www.appserver.example/xbsjb/uplinfo";//上传用户信息

    /**
     * This constant and the next use a different first path segment from the agreement, code and
     * upload constants above.
     */
    public static final String url_huoqichengshi_1 = "https://www.appserver.example/fxymimg/hqchengshiall";//获取城市列表

    public static final String url_huoqukongjian_2 = "https://www.appserver.example/fxymimg/webkjdllist";

    public static final String url_tabbar1_rightbar = "https://www.appserver.example/xbsjb2/tab1right"; //筛选添加
    public static final String url_tabbar1xq_rightbar = "https://www.appserver.example/xbsjb2/tab1xqright"; //筛选添加

    public static final String url_shoucanglb_9 = "https://www.appserver.example/xbsjb2/sclist2";
    /**
     * Holds the same address as url_xintianjiasc_10 below, so the two names are interchangeable
     * today; changing one without the other would send their callers to different endpoints.
     */
    public static final String url_tianjiasc_10 = "https://www.appserver.example/xbsjb2/tjshouc2";
    public static final String url_xintianjiasc_10 = "https://www.appserver.example/xbsjb2/tjshouc2";//添加收藏2
    /**
     * Same address as url_xinquxiaosc_11, so the same caution as for the add pair above applies.
     */
    public static final String url_quxiaosc_11 = "https://www.appserver.example/xbsjb2/qxshouc2";
    public static final String url_xinquxiaosc_11 = "https://www.appserver.example/xbsjb2/qxshouc2";//取消收藏2
    public static final String url_xintianjiazan_10 = "https://www.appserver.example/xbsjb2/tjzan2";//添加点赞2
    public static final String url_xinquxiaozan_11 = "https://www.appserver.example/xbsjb2/qxzan2";//取消点赞2
    public static final String url_wodegdong_12 = "https://www.appserver.example/xbsjb/wdimgli";//我的动态

    public static final String url_wodexqin_13 = "https://www.appserver.example/xbsjb/wdxxxx";

    public static final String url_guanyuwm_14 = "https://www.appserver.example/xbsjb/sjbgywm";

    /**
     * The _15 and _16 pairs differ only by a trailing 2 in the path, so they are separate
     * endpoints, and a submit from one pair with a fetch from the other reaches different routes.
     */
    public static final String url_tjrenzheng_15 = "https://www.appserver.example/xbsjb/tjrzxx";
    public static final String url_hqrenzheng_15 = "https://www.appserver.example/xbsjb/hqrzxx";
    public static final String url_tjrenzheng_16 = "https://www.appserver.example/xbsjb/tjrzxx2";//新提交认证信息
    public static final String url_hqrenzheng_16 = "https://www.appserver.example/xbsjb/hqrzxx2";
    public static final String url_hqrenzheng_gr = "https://www.appserver.example/sjb3fb/hqgrrenzhen";
    public static final String url_renzhu_gr_or_gongsi = "https://www.appserver.example/sjb3fb/tjrzrenzhenxx";//提交认证信息

    /**
     * These three mix two path segments; the order constant sits under the same segment as
     * url_zfbdingdan_19 further down.
     */
    public static final String url_ruzhu_fabudic_29 = "https://www.appserver.example/sjb3fb/getrzdatadic";
    public static final String url_ruzhu_renzheng_order_30 = "https://www.appserver.example/znapipay2/zfbrzdingdan3";
    public static final String url_ruzhu_rukou = "https://www.appserver.example/sjb3fb/ruzhurul";

    public static final String url_zhifutiaomu_17 = "https://www.appserver.example/xbsjb2/cellzmtm2";

    public static final String url_xiangmuxqdh_18 = "https://www.appserver.example/xbsjb2/xmxiangqdh2";
    public static final String url_xiangmuxq_10 = "https://www.appserver.example/sjb3fb/xmxiangq3";//获取项目详情

    public static final String url_timer_get_25 = "https://www.appserver.example/xbsjb2/timersecond";
    public static final String url_hqzxjiancai_sj_25 = "https://www.appserver.example/sjb3fb/hqzxjiancaishuju";
    public static final String url_hqzxanli_sj_25 = "https://www.appserver.example/sjb3fb/hqzxanlishuju";

    public static final String url_banben_25 = "https://www.appserver.example/xbsjb/apphthqbanben";
    public static final String url_yonghurzzhuatai_25 = "https://www.appserver.example/sjb3fb/getyhrzsmzt";
    public static final String url_appdaleikongjian_26 = "https://www.appserver.example/sjb3fb/getappdl";

    public static final String url_xinxiangmu_26 = "https://www.appserver.example/xbsjb2/gplist2";
    public static final String url_xinxiangmuupdatenum_26 = "https://www.appserver.example/xbsjb2/gplist2upnum";

    public static final String url_getshimingstatus_27 = "https://www.appserver.example/sjb3fb/getshi2mingstatus";
    public static final String url_fabuanli_28 = "https://www.appserver.example/sjb3fb/p1fabuanli";
    public static final String url_fabuzuopin_29 = "https://www.appserver.example/sjb3fb/p2fabuzuopin";
    public static final String url_fabujiancai_30 = "https://www.appserver.example/sjb3fb/p3fabujiancai";
    public static final String url_fabufuwu_31 = "https://www.appserver.example/sjb3fb/p4fabufuwu";
    public static final String url_subfabucelllist_32 = "https://www.appserver.example/sjb3fb/getsubfabulist";
    public static final String url_bangzhu_list_33 = "https://www.appserver.example/sjb3fb/getbangzhutxtlist";
    public static final String url_xiangqin_huoq_xin_34 = "https://www.appserver.example/sjb3fb/getxmtupianxqtxt";
    public static final String url_uploadlx_info_35 = "https://www.appserver.example/sjb3fb/uploadlxinfomsg";


    /**
     * Sits under a path segment that no other constant here uses.
     */
    public static final String Xin_home_ad_15 = "https://www.appserver.example/addad/getads";

    public static final String url_fenxiangneirong_23 = "https://www.appserver.example/xbsjb/fenxiangneirong";
    public static final String url_tanchuang_24 = "https://www.appserver.example/xbsjb/hthqtanchu";

    public static final String url_fukandanxiangqing_23 = "https://www.appserver.example/xbsjb2/fkdxiagqindic2";//付款单详情
    public static final String url_xinzfbdingdanfk_24 = "https://www.appserver.example/xbsjb2/zfbdingdanfk2";
    public static final String url_xiaoxiyidu_21 = "https://www.appserver.example/xbsjb/xiaoxibjyd";
    public static final String url_huoquxiaoxi_20 = "https://www.appserver.example/xbsjb2/xiaoxilist2";
    public static final String url_zfbdingdan_19 = "https://www.appserver.example/znapipay2/zfbdingdan2";
    public static final String url_xiaoxidingdanxq_22 = "https://www.appserver.example/xbsjb/xiaoxicellddxq";
    public static final String url_tongyiyonhuxy_22 = "https://www.appserver.example/xbsjb/xiaoxityyhxy";


    /**
     * Unlike the rest, its path uses mixed case, and the value is sent exactly as written.
     */
    public static final String url_tag_hongdian="https://www.appserver.example/xbsjb2/tagHongdian";

    /**
     * The one int among these constants, set to ten; readers get the value copied in at build
     * time, as with the strings.
     */
    public static final int PAGECOUNT = 10;


}
