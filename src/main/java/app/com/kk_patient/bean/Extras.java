/*
 * Maps feature labels to drawable resources through a static ArrayMap that is filled when the
 * class initializes.
 */
package app.com.kk_patient.bean;

import android.support.v4.util.ArrayMap;

import app.com.kk_patient.R;

public class Extras {

    public static ArrayMap<String, Integer> drawableMap = new ArrayMap<>();

    /**
     * 获取功能项的图标资源ID
     *
     * @param key 功能项名称
     * @return 资源ID，未找到时返回默认图标
     */
    public static int getDrawableResId(String key) {
        // Looks up the key twice. A missing key or a null value falls back to
        // R.drawable.shape_list_more_8, the same resource stored for the last label, so an unknown
        // label and that label look identical.
        return drawableMap.get(key) ==null ? R.drawable.shape_list_more_8 : drawableMap.get(key);
    }

    static {
        //将功能项名称作为键，R.drawable.中的对应值作为值存入，构建集合
        drawableMap.put("创建医嘱", R.drawable.shape_list_more_1);
        drawableMap.put("快速回复", R.drawable.shape_list_more_2);
        drawableMap.put("发送问卷", R.drawable.shape_list_more_3);
        drawableMap.put("拨打号码", R.drawable.shape_list_more_4);
        drawableMap.put("生成处方", R.drawable.shape_list_more_5);
        drawableMap.put("拍摄", R.drawable.shape_list_more_6);
        drawableMap.put("图片", R.drawable.shape_list_more_7);
        drawableMap.put("暂未开放", R.drawable.shape_list_more_8);
    }
}
