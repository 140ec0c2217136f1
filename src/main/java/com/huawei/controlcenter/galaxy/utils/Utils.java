package com.huawei.controlcenter.galaxy.utils;

import android.graphics.Rect;
import android.view.View;

import java.math.BigDecimal;
import java.math.MathContext;
import java.security.SecureRandom;

/**
 * 工具类.
 */
public class Utils {
    private Utils() {
    }

    /**
     * 返回与中心点的对称的向量的夹角.
     *
     * @param x 顶点的x坐标
     * @param y 顶点的y坐标
     * @param centerX 中心点的x坐标
     * @param centerY 中心点的y坐标
     * @return 与中心点夹角在圆中的下半部分的度数，范围在0-360度
     */
    @SuppressWarnings({"VariableDeclarationUsageDistance"})
    public static float calculateVectorAngle(float x, float y, float centerX, float centerY) {
        // 横向向量两点x变化一个单位
        float cosXAdd = centerX + 1;
        // The reference vector is (1, 0), so cos reduces to (x - centerX) divided by the point's
        // distance from the centre.
        float cosYAdd = centerY;

        // 夹角余弦值
        float cos = ((x - centerX) * (cosXAdd - centerX) + (y - centerY) * (cosYAdd - centerY))
            / distance(cosXAdd, centerX, cosYAdd, centerY) / distance(x, centerX, y, centerY);

        // 夹角弧度
        double angle = Math.acos(cos);

        // 弧度转角度
        float rotate = Double.valueOf(Math.toDegrees(angle)).floatValue();
        // Screen y grows downward. A point above the centre keeps the 0–180 result of acos, and
        // one below is mirrored. (cx, cy-10) gives 90, (cx, cy+10) gives 270, and a point straight
        // to the right gives 360 rather than 0. A point on the centre divides by zero and yields
        // NaN.
        if (y < centerY) {
            return rotate;
        }
        return 360F - rotate;
    }

    /**
     * 计算两点之间的间距.
     *
     * @param x1 x1坐标
     * @param x2 x2坐标
     * @param y1 y1坐标
     * @param y2 y2坐标
     * @return 两点之间的间距
     */
    public static float distance(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        double result = Math.sqrt(x * x + y * y);
        return Double.valueOf(result).floatValue();
    }

    /**
     * 相乘获取计算结果.
     *
     * @param num1 数值1
     * @param num2 数值2
     * @return 乘积
     */
    public static float getMultiplyNum(float num1, float num2) {
        // new BigDecimal(float) keeps the float's exact binary value. The product is rounded to 7
        // significant digits (DECIMAL32, half-even) before converting back.
        BigDecimal bigDecimal1 = new BigDecimal(num1);
        BigDecimal bigDecimal2 = new BigDecimal(num2);
        return bigDecimal1.multiply(bigDecimal2, MathContext.DECIMAL32).floatValue();
    }

    /**
     * 获取范围内浮点型数值.
     *
     * @param max 最大值上界
     * @return 生成的随机值
     */
    public static float getRandomFloat(int max) {
        // max must be positive, or nextInt throws IllegalArgumentException. The result lies
        // strictly between -max and max, and 0 can come from either sign branch.
        SecureRandom random = new SecureRandom();
        int num;
        // 随机生成范围的正负
        if (random.nextBoolean()) {
            num = random.nextInt(max);
        } else {
            num = random.nextInt(max) * -1;
        }
        // 按照范围获取浮点数
        float distance = random.nextFloat();

        // For example, max 20 with num -12 and distance 0.5 gives -6.0.
        return num * distance;
    }

    /**
     * 获取范围内数值.
     *
     * @param max 最大值上界
     * @return 生成的随机值
     */
    public static int getRandomInt(int max) {
        // The same rule applies here: max must be positive, and the result lies in [-(max-1),
        // max-1].
        SecureRandom random = new SecureRandom();
        int num;
        // 随机生成范围的正负
        if (random.nextBoolean()) {
            num = random.nextInt(max);
        } else {
            num = random.nextInt(max) * -1;
        }
        return num;
    }

    /**
     * 计算两个元素的中心点距离.
     *
     * @param view1 view1
     * @param view2 view2
     * @return 中心点距离单位值
     */
    public static float getViewCenterDistance(View view1, View view2) {
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        // Centres come from the visible on-screen rectangles, so a clipped view's centre is that
        // of its visible part. The integer halving truncates.
        view1.getGlobalVisibleRect(rect1);
        view2.getGlobalVisibleRect(rect2);
        int view1CenterX = (rect1.left + rect1.right) / 2;
        int view1CenterY = (rect1.top + rect1.bottom) / 2;
        int view2CenterX = (rect2.left + rect2.right) / 2;
        int view2CenterY = (rect2.top + rect2.bottom) / 2;

        return distance(view1CenterX, view2CenterX, view1CenterY, view2CenterY);
    }

    /**
     * 计算两个元素间隔的距离.
     *
     * @param view1 view1
     * @param view2 view2
     * @return 间隔距离单位值
     */
    public static float getViewIntervalDistance(View view1, View view2) {
        float centerDistance = getViewCenterDistance(view1, view2);

        // Half of each full width is subtracted, so the gap is measured as if the views sat side
        // by side, and it goes negative when they overlap. Centres 100 px apart with widths 40 and
        // 60 give 50.
        return centerDistance - (view1.getWidth() + view2.getWidth()) / 2f;
    }
}
