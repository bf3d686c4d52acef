/*
 * Builds four static lookup tables that map a label string to a mipmap resource id, covering menu
 * items, tab icons in normal and selected state, and user-center menu entries. Most keys come from
 * string resources through KKApplication.instance, so that instance must already be set when this
 * class first loads, or the static blocks fail. Other keys are Chinese literals, which stay the
 * same in every locale while resource-based keys follow the device language.
 */
package app.com.kk_patient.bean;

import android.support.v4.util.ArrayMap;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;

public class NameLinkImage {
    /**
     * Public, static and mutable, so every caller shares and can change the same map.
     */
    public static ArrayMap<String, Integer> menuIcons = new ArrayMap<>();//菜单图标

    static {
        menuIcons.put("新病人", R.mipmap.icon_24_add_user);//新病人
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.long_term_advice), R.mipmap.icon_24_introduction_white);//长期医嘱
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.short_term_advice), R.mipmap.icon_24_time_white);//短期医嘱
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.inspection_report), R.mipmap.icon_24_examine);//检查报告
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.observation_record), R.mipmap.icon_24_visible);//观察记录
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.course_record), R.mipmap.icon_24_plan);//病程记录
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.doctor_questionnaire), R.mipmap.icon_24_check_white);//医生问询单
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.prescription), R.mipmap.icon_24_recipe);//处方
        menuIcons.put(KKApplication.instance.getResources().getString(R.string.renewal), R.mipmap.icon_24_renewal);//问卷续费
    }

    /**
     * Java runs static initializers in text order, so each map is created just before the block
     * that fills it.
     */
    public static ArrayMap<String, Integer> tabIcons = new ArrayMap<>();//tab 图标

    static {
        // 工作
        tabIcons.put(KKApplication.instance.getResources().getString(R.string.tab_work), R.mipmap.icon_tab_clock);
        // 病人
        tabIcons.put(KKApplication.instance.getResources().getString(R.string.tab_patient), R.mipmap.icon_tab_patient);
        // 我
        tabIcons.put(KKApplication.instance.getResources().getString(R.string.tab_me), R.mipmap.icon_tab_me);
    }

    /**
     * Uses the same keys as tabIcons; a caller looks up the same tab label in this map for the
     * selected icon.
     */
    public static ArrayMap<String, Integer> tabIconsSelected = new ArrayMap<>();//tab 图标 Selected

    static {
        // 工作
        tabIconsSelected.put(KKApplication.instance.getResources().getString(R.string.tab_work), R.mipmap.icon_tab_clock_on);
        // 病人
        tabIconsSelected.put(KKApplication.instance.getResources().getString(R.string.tab_patient), R.mipmap.icon_tab_patient_on);
        // 我
        tabIconsSelected.put(KKApplication.instance.getResources().getString(R.string.tab_me), R.mipmap.icon_tab_me_on);
    }

    public static ArrayMap<String, Integer> userMenuIcons = new ArrayMap<>();//用户中心 菜单图标

    static {
        // 钱包
        userMenuIcons.put("未缴费", R.mipmap.user_36_wallet);
        // These keys are literals, so a lookup must pass exactly the same string; ArrayMap returns
        // null for any other key, and a repeated put would replace the earlier icon.
        userMenuIcons.put("已缴费", R.mipmap.user_36_money);
        userMenuIcons.put("已取消", R.mipmap.user_36_cancel);
        userMenuIcons.put("全部", R.mipmap.user_36_all);
        userMenuIcons.put("排班设置", R.mipmap.user_24_calendar);
        userMenuIcons.put("问卷管理", R.mipmap.user_24_introduction);
        userMenuIcons.put("客服热线", R.mipmap.user_24_service);
        userMenuIcons.put("邀请码", R.mipmap.user_24_ticket);
        userMenuIcons.put("意见反馈", R.mipmap.user_24_plan);
        userMenuIcons.put("医院挂号", R.mipmap.user_24_register);
        userMenuIcons.put("医院支付", R.mipmap.user_24_pay);
        userMenuIcons.put("实名认证", R.mipmap.icon_24_certification);
    }

}
