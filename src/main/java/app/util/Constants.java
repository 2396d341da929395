/*
 * Shared constants; BaseCallback reads TYPE_NONE through TYPE_THREE as the server result codes 0
 * to 3.
 */
package app.util;

public interface Constants {

    String[] NUMBER_LABELS = {"零", "幺", "二", "三", "四", "五", "六", "七", "八", "九"};
    Integer TYPE_NONE = 0;
    Integer TYPE_ONE = 1;
    Integer TYPE_TWO = 2;
    Integer TYPE_THREE = 3;
    String[] STOCK_ACTION_LABELS = {"不入库,需派送", "需入库和派送,发短信", "需入库和派送,不发短信"};
    String[] SEND_STATUS_LABELS = {"已发送", "发送成功", "发送失败"};
    Integer TYPE_INVALID = -1;
    Integer TYPE_DEFAULT = TYPE_TWO;
}
