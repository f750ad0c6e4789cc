/*
 * Maps a record's gpType and dateType to the ordered list of action buttons shown to the sending
 * side or to the doctor side. Each branch builds fresh Btn objects from BtnEnum constants by
 * copying their type and title, and any gpType without a case yields an empty list.
 */
package com.velvinix.main;

import java.util.ArrayList;
import java.util.List;

public class BtnsUtil {

    /**
     * gpType -1 gives PAY then UNDO; gpType 1 and 2 give MSG for dateType 1 or PHONE for dateType
     * 2; gpType 3 to 7 give DELETE. Example: (1, 0, 2) returns PHONE, UNDO.
     */
    public static List<Btn> getSendBtns(int gpType, int undoFlag, int dateType) {
        List<Btn> btns = new ArrayList<>();
        switch (gpType) {
            case -1:
                btns.add(new Btn(BtnEnum.PAY.getType(), BtnEnum.PAY.getTitle()));
                btns.add(new Btn(BtnEnum.UNDO.getType(), BtnEnum.UNDO.getTitle()));
                break;
            case 1:
                if (dateType == 1) {
                    btns.add(new Btn(BtnEnum.MSG.getType(), BtnEnum.MSG.getTitle()));
                } else if (dateType == 2) {
                    btns.add(new Btn(BtnEnum.PHONE.getType(), BtnEnum.PHONE.getTitle()));
                }
                // UNDO comes after any MSG or PHONE button and is added only when undoFlag is 0;
                // any other flag value leaves it out.
                if (undoFlag == 0)
                    btns.add(new Btn(BtnEnum.UNDO.getType(), BtnEnum.UNDO.getTitle()));
                break;
            case 2:
                if (dateType == 1) {
                    btns.add(new Btn(BtnEnum.MSG.getType(), BtnEnum.MSG.getTitle()));
                } else if (dateType == 2) {
                    btns.add(new Btn(BtnEnum.PHONE.getType(), BtnEnum.PHONE.getTitle()));
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                btns.add(new Btn(BtnEnum.DELETE.getType(), BtnEnum.DELETE.getTitle()));
                break;
        }
        return btns;
    }

    /**
     * Unlike the sender list, any dateType other than 1 or 2 falls back to VIDEOO, and gpType 2
     * appends FINISHED after that button; gpType 3 to 7 give DELETE. Example: (2, 0, 3) returns
     * VIDEOO, FINISHED.
     */
    public static List<Btn> getDoctorBtns(int gpType, int undoFlag, int dateType) {
        List<Btn> btns = new ArrayList<>();
        switch (gpType) {
            case 1:
                if (dateType == 1) {
                    btns.add(new Btn(BtnEnum.MSG.getType(), BtnEnum.MSG.getTitle()));
                } else if (dateType == 2) {
                    btns.add(new Btn(BtnEnum.PHONE.getType(), BtnEnum.PHONE.getTitle()));
                } else {
                    btns.add(new Btn(BtnEnum.VIDEOO.getType(), BtnEnum.VIDEOO.getTitle()));
                }
                break;
            case 2:
                if (dateType == 1) {
                    btns.add(new Btn(BtnEnum.MSG.getType(), BtnEnum.MSG.getTitle()));
                } else if (dateType == 2) {
                    btns.add(new Btn(BtnEnum.PHONE.getType(), BtnEnum.PHONE.getTitle()));
                } else {
                    btns.add(new Btn(BtnEnum.VIDEOO.getType(), BtnEnum.VIDEOO.getTitle()));
                }
                btns.add(new Btn(BtnEnum.FINISHED.getType(), BtnEnum.FINISHED.getTitle()));
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                btns.add(new Btn(BtnEnum.DELETE.getType(), BtnEnum.DELETE.getTitle()));
                break;
        }
        return btns;
    }

    /**
     * The type codes 1 to 7 are distinct, so a caller can tell a Btn's action from its type field
     * alone.
     */
    public enum BtnEnum {
        PAY(1, "付款"), VIDEOO(2, "视频会诊"), UNDO(3, "撤销"), FINISHED(4, "诊断并完成"), DELETE(5, "删除"), MSG(6, "消息"), PHONE(7, "电话");
        private int type;
        private String title;

        BtnEnum(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Holds copies of an enum constant's type and title taken at construction; callers read the
     * public fields directly.
     */
    public static class Btn {
        public Btn(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public int type;
        public String title;
    }
}
