/*
 * Helpers for the parcel check-in flow: building the server request from locally saved packs,
 * summarising the failures the server returns, and pruning the local greenDAO table afterwards.
 * buildInPackRequest merges each pack's prefix and code into one pickup code through
 * joinPickupCode. The failure list then feeds both buildFailMessage and removeLocalPacks, which
 * deletes the successes and stores each failure's type on its row. Pickup codes are remembered per
 * brand key as a JSON map in preferences: savePickupCode writes it, getCachedPickupCode reads it,
 * and nextPickupCode advances a code.
 */
package app.util2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratavia.poststation.api.dto.InPackDTO;
import com.dratavia.poststation.api.dto.WrappedInPackDTO;
import com.dratavia.poststation.api.vo.Brand;
import com.dratavia.poststation.api.vo.InPackFailVO;
import com.dratavia.poststation.base.FEApp;
import com.dratavia.poststation.greendao.entity.Pack;
import com.dratavia.poststation.greendao.gen.PackDao;
import com.dratavia.poststation.widget.ClearEditText;

import app.logging.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackUtil {

    /**
     * The success count is countLocal minus the failure count, so countLocal must be the number of
     * packs sent. Failures are grouped by type: with 5 sent and two failures of type 0, the result
     * is "共成功3个. 共失败2个:重复入库2个". Group order follows HashMap iteration, not input order.
     */
    public static String buildFailMessage(int countLocal, List<InPackFailVO> failVos) {
        StringBuffer msg = new StringBuffer("");
        msg.append("共成功" + (countLocal - failVos.size()) + "个. ");
        msg.append("共失败" + failVos.size() + "个:");

        Map<Integer, Integer> typeMap = new HashMap<>();
        for (InPackFailVO f : failVos) {
            // The first sighting of a type seeds its count at 0, so the increment below always has
            // a value to add to. A null type is grouped like any other key.
            if (!typeMap.containsKey(f.getType())) {
                typeMap.put(f.getType(), 0);
            }
            typeMap.put(f.getType(), typeMap.get(f.getType()) + 1);
        }
        List<String> strLst = new ArrayList<>();
        for (Map.Entry<Integer, Integer> type : typeMap.entrySet()) {
            strLst.add(getFailReason(type.getKey()) + type.getValue() + "个");
        }
        msg.append(TextUtils.join(",", strLst));
        return msg.toString();
    }

    /**
     * Unknown or null codes give "", so such groups show only their count.
     */
    public static String getFailReason(Integer type) {
        if (type == null) {
            return "";
        }
        if (type.equals(10)) {
            return "快递员余额不足";
        }
        if (type.equals(11)) {
            return "驿站余额不足";
        }
        if (type.equals(12)) {
            return "网点余额不足";
        }
        if (type.equals(1)) {
            return "品牌不存在";
        }
        if (type.equals(0)) {
            return "重复入库";
        }
        if (type.equals(2)) {
            return "特殊客户";
        }
        if (type.equals(3)) {
            return "拦截件";
        }
        return "";
    }

    /**
     * Only strings that pass isPhone (a 1 followed by ten digits) are formatted, which guarantees
     * the substrings fit: "13800138000" becomes "138 0013 8000". Anything else, including null,
     * gives "".
     */
    public static String formatPhone(String phone) {
        if(TextUtils.isEmpty(phone) || !PatternValidator.isPhone(phone)){
            return "";
        }
        return new StringBuffer().append(phone.substring(0,3)).append(" ")
                .append(phone.substring(3,7)).append(" ")
                .append(phone.substring(7)).toString();
    }

    public static String joinPickupCode(String prefix, String code) {
        // The dash is added only when both parts are present: ("A","12") gives "A-12", ("","12")
        // gives "12", and ("A",null) gives "A".
        boolean onlyCode = false;
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
            onlyCode = true;
        }
        if (TextUtils.isEmpty(code)) {
            code = "";
            onlyCode = true;
        }
        StringBuilder pickupCodeBuilder = new StringBuilder();
        pickupCodeBuilder.append(prefix)
                .append(onlyCode ? "" : "-")
                .append(code);
        return pickupCodeBuilder.toString();
    }


    /**
     * 根据品牌key获取logo url
     *
     * @param brands 所有的品牌列表
     * @param key    品牌key
     */
    public static String getBrandLogo(List<Brand> brands, String key) {
        // A linear scan returns the logo of the first brand whose key equals key; no match, or an
        // empty list, gives "". Each brand's key must be non-null because equals is called on it.
        for (Brand brand : brands) {
            if (brand.getKey().equals(key)) {
                DebugLog.debugError("GETLOGO", "getlogo:" + brand.getLogo());
                return brand.getLogo();
            }
        }
        return "";

    }

    /**
     * Looks up the code stored for this key in the JSON map kept under "inboud_pickup_code_map".
     * When no map is stored or the key has no entry, it falls back to "1001".
     */
    public static String getCachedPickupCode(String key) {
        String pickupCode = "";
        String pickupCodeMapString = PrefsUtil.getString(FEApp.getAppContext(), "inboud_pickup_code_map", "");
        if (!TextUtils.isEmpty(pickupCodeMapString)) {
            HashMap<String, String> pickupCodeMap = new Gson().fromJson(pickupCodeMapString, new TypeToken<HashMap<String, String>>() {
            }.getType());
            pickupCode = pickupCodeMap.get(key);
        }
        if (TextUtils.isEmpty(pickupCode)) {
            pickupCode = "1001";
        }
        return pickupCode;
    }

    public static WrappedInPackDTO buildInPackRequest(List<Pack> packs) {
        WrappedInPackDTO wrappedInPackDTO = new WrappedInPackDTO();
        List<InPackDTO> inPackDTOs = new ArrayList<>();
        for (Pack pack : packs) {
            InPackDTO inPackDTO = new InPackDTO();
            inPackDTO.setBrandKey(pack.getKey());
            inPackDTO.setNo(pack.getNo());
            inPackDTO.setPhone(pack.getPhone());
            // Prefix and code are stored separately on Pack but sent as one joined pickup code.
            inPackDTO.setPickupCode(PackUtil.joinPickupCode(pack.getPrefix(), pack.getCode()));
            inPackDTOs.add(inPackDTO);
        }
        wrappedInPackDTO.setInPacks(inPackDTOs);
        return wrappedInPackDTO;
    }

    /**
     * 入库后，在本地数据库中清除成功的记录
     */
    public static void removeLocalPacks(List<Pack> localPackList, List<InPackFailVO> failVos) {

        // Deletes each local pack whose number is not in the failure list and updates each failed
        // one with the returned failure type, so only failed packs remain in the table, each
        // tagged with why it failed. Any exception is logged and reported by toast instead of
        // being thrown.
        try {
            Set<String> removeNos = new HashSet<>();
            Set<String> failNos = new HashSet<>();
            Map<String, Pack> allLocalPackMap = new HashMap<>();
            List<Pack> updatePacks = new ArrayList<>();
            for (Pack pack : localPackList) {
                // Duplicate numbers collapse to the last pack that has that number.
                allLocalPackMap.put(pack.getNo(), pack);
            }
            PackDao packDao = FEApp.getDaoSession().getPackDao();
            for (InPackFailVO failVO : failVos) {
                failNos.add(failVO.getNo());
                // A failure whose number is not among the local packs still goes into failNos but
                // has no row to update.
                if (allLocalPackMap.containsKey(failVO.getNo())) {
                    Pack pack = allLocalPackMap.get(failVO.getNo());
                    pack.setType(failVO.getType());
                    updatePacks.add(pack);
                }
            }

            for (Pack pack : localPackList) {
                if (failNos.contains(pack.getNo())) {
                    continue;
                }
                removeNos.add(pack.getNo());
            }
            if (removeNos.size() > 0) {
                // The numbers themselves are passed as the DAO keys to delete. The delete runs
                // before the update, and each runs in its own transaction.
                packDao.deleteByKeyInTx(removeNos);
            }
            if (updatePacks.size() > 0) {
                packDao.updateInTx(updatePacks);
            }
        } catch (Exception e) {
            DebugLog.debugErrorWithStack(PackUtil.class.getSimpleName(), e);
            ToastUtil.show("清除本地数据失败");
        }

    }

    /**
     * Performs a read-modify-write of the same preference map that getCachedPickupCode reads. It
     * loads the map (or starts an empty one), sets brandKey to pickupCode, and writes the map back
     * synchronously through PrefsUtil.
     */
    public static void savePickupCode(String brandKey, String pickupCode) {
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> pickupCodeMap;
        String pickupCodeMapString = PrefsUtil.getString(FEApp.getAppContext(), "inboud_pickup_code_map", "");
        if (!TextUtils.isEmpty(pickupCodeMapString)) {
            pickupCodeMap = new Gson().fromJson(pickupCodeMapString, type);
        } else {
            pickupCodeMap = new HashMap<>();
        }
        pickupCodeMap.put(brandKey, pickupCode);

        PrefsUtil.putString(FEApp.getAppContext(), "inboud_pickup_code_map", new Gson().toJson(pickupCodeMap, type));
    }

    /**
     * Increments a numeric pickup code and wraps within its leading digit. A four-digit code keeps
     * its first digit as a block: "1005" gives "1006" and "1999" wraps to "1001". Shorter codes
     * use block 0 with a maximum of 999: "12" gives "0013" and "999" gives "0001". Longer ones,
     * such as "12345", are above 999 and give "0001". Empty input gives "", and unparseable input
     * falls through to "1001".
     */
    public static String nextPickupCode(String pickupCode) {
        try {
            if (TextUtils.isEmpty(pickupCode)) {
                return "";
            }
            int pickupCodeInt = Integer.parseInt(pickupCode);
            String prefix = "0";
            int max = 999;
            if (pickupCode.length() == 4) {
                prefix = pickupCode.substring(0, 1);
                max = Integer.parseInt(prefix + "999");
            }
            if (pickupCodeInt >= max) {
                return prefix + "001";
            } else {
                // %04d pads to four digits, so a block-0 code comes out as, for example, "0013".
                return String.format("%04d", pickupCodeInt + 1);
            }
        } catch (Exception e) {
        }
        return "1001";
    }

    /**
     * With no prefix, reports a duplicate when code equals the current text of codeInput. With a
     * prefix, reports one when the first pack in the list has that number. Every other case,
     * including an empty list, gives false.
     */
    public static boolean isDuplicatePack(List<Pack> packs, String prefix, String code, ClearEditText codePrefixInput, ClearEditText codeInput) {
        if (TextUtils.isEmpty(prefix)) {
            if (!TextUtils.isEmpty(code)) {
                if (code.equals(codeInput.getText().toString())) {
                    return true;
                }
            }
        } else {
            if (packs.size() > 0 && packs.get(0).getNo().equals(prefix)) {
                return true;
            }
        }
        return false;
    }
}
