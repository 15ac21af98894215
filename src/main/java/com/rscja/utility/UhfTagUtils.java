/*
 * Keeps a list of tag records sorted and free of duplicates, using a binary search over the bytes
 * of each record's EPC joined with its TID, and derives chip details from the leading hex
 * characters of a TID. insertTag calls findInsertIndex, which ranks keys with compareBytes and
 * reports through a one-element array whether the key is already present. insertTag then adds the
 * tag at the returned index only when the key is absent. parseChipInfo first tries fixed prefixes
 * and otherwise falls back to ManufacturerLookup, which pulls a 9-bit id from the first 8 hex
 * characters and looks it up in a static map filled once when that class initializes. The list
 * stays sorted only if every insertion goes through insertTag or keeps the same ordering.
 */
package com.rscja.utility;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless static helpers; the only shared state is the map in the nested lookup class, which is
 * written only by that class's static initializer.
 */
public class UhfTagUtils {
    /**
     * 判断EPC是否存在列表中，同时确定插入位置
     *
     * @param tagList UHFTAGInfo列表
     * @param epcTag  epcTag,用于查找比较的epc
     * @param isExist boolean数组，用于存储查找结果，存在指定EPC时为true
     * @return 插入位置或匹配位置
     */
    public static int findInsertIndex(List<UHFTAGInfo> tagList, UHFTAGInfo epcTag, boolean[] isExist) {
        // low is the low bound and the final result, high the high bound, mid the probe index, and
        // cmp the comparison result.
        int high, cmp, mid, low;
        // Starts true so that only the two boundary exits clear it; the equal-key exit leaves it
        // true and the caller sees the tag as present.
        boolean found = true;
        low = 0;
        // An empty list has no element to probe, so it returns insert position 0 at once. The
        // caller's array must have at least one slot, or the write below throws
        // ArrayIndexOutOfBoundsException.
        high = tagList.size();
        if (high == 0) {
            isExist[0] = false;
            return 0;
        } else {
            // From here on high is an inclusive bound, the last valid index, so every probe at mid
            // stays inside the list.
            high -= 1;
        }
        // The key is built once, outside the loop. getBytes uses the platform default charset, and
        // list elements are encoded the same way on each probe, so the ordering stays consistent
        // within one runtime.
        byte[] bytes = (epcTag.getEPC() + epcTag.getTid()).getBytes();
        while (true) {
            //二分查找法获取指定EPC应该插入的位置
            mid = (low + high) / 2;
            // Only the sign of cmp is used, because compareBytes returns 1 or 2 for greater and -1
            // or -2 for smaller.
            cmp = compareBytes(bytes, (tagList.get(mid).getEPC() + tagList.get(mid).getTid()).getBytes());
            // Worked example with keys "A", "C", "E" and new key "D": low=0 and high=2. Probe 1
            // gives "D" > "C", so low becomes 2. Probe 2 gives "D" < "E" with mid == low, so the
            // search stops and returns 2 with isExist false.
            if (cmp > 0) {
                // When mid is already the upper bound, no candidate above it is left, so the key
                // belongs just after mid. For example, the key "F" against "A", "C", "E" ends here
                // with low 3, which appends to the end.
                if (mid == high) {
                    found = false;
                    low = mid + 1;
                    break;
                } else {
                    // mid is below high here, so low = mid + 1 never passes high and the next
                    // probe is still a valid index.
                    low = mid + 1;
                }
            } else if (cmp < 0) {
                // When the key is below the lowest remaining candidate, low already equals mid and
                // is the insert point, so it is left as is.
                if (mid == low) {
                    // Clearing found marks the key as absent, and the loop stops with low as the
                    // insert point.
                    found = false;
                    break;
                } else {
                    // mid is above low here, so high = mid - 1 stays at or above low. The range
                    // never empties, and the loop can only end through one of its three breaks.
                    high = mid - 1;
                }
            } else {
                // On an exact match the index of the equal element is returned. When the list was
                // built through insertTag, at most one element can hold a given key.
                low = mid;
                break;
            }
        }
        // The result is passed back through the caller's array because the return value already
        // carries the index.
        isExist[0] = found;
        // Always in 0..size. That is valid for List.add(index, element) when the key is absent and
        // is the match index when it is present.
        return low;
    }

    /**
     * Compares two byte arrays lexicographically as unsigned values. A result of magnitude 1 means
     * a differing byte was found, and magnitude 2 means one array is a prefix of the other. For
     * example, {0x41} against {0x41, 0x42} returns -2, and {0xC3} against {0x41} returns 1,
     * although as signed Java bytes 0xC3 is -61.
     */
    public static int compareBytes(byte[] b1, byte[] b2) {
        //找出了两个比较字符串最小的长度
        int length = b1.length < b2.length ? b1.length : b2.length;
        for (int i = 0; i < length; i++) {
            // Masking with 0xff turns each signed byte into 0..255, so bytes at or above 0x80 rank
            // above ASCII rather than below it.
            int n1 = (b1[i] & 0xff);
            int n2 = (b2[i] & 0xff);
            if (n1 > n2) {
                return 1;
            } else if (n1 < n2) {
                return -1;
            }
        }
        //如果上面最小长度比较的时候没有比较出大小，那就比较字符串整体长度
        if (b1.length > b2.length) {
            return 2;
        } else if (b1.length < b2.length) {
            return -2;
        } else { //两个字符串相同
            return 0;
        }
    }

    /**
     * Returns true after inserting the tag at its sorted position, or false and leaves the list
     * unchanged when a tag with the same EPC+TID key is already present. The list must support
     * positional add; an unmodifiable list throws UnsupportedOperationException.
     */
    public static boolean insertTag(List<UHFTAGInfo> tagList, UHFTAGInfo epcTag) {
        // One-element array that findInsertIndex fills with whether the key was found.
        boolean[] exist = new boolean[1];
        int index = UhfTagUtils.findInsertIndex(tagList, epcTag, exist);
        if (!exist[0]) { //如果EPC不存在
            // Adding at the index from the binary search keeps the list in ascending key order,
            // which the next search relies on.
            tagList.add(index, epcTag);
            return true;
        }
        return false;
    }

    // 制造商编号与厂商名称对照表
    public static class ManufacturerLookup {

        /**
         * Keys are assigned by the static block in order, starting at 0, so a name's position in
         * that block is its id. Adding or removing one line shifts every later id by one.
         */
        public static final Map<Integer, String> manufacturers = new HashMap<>();

        static {
            // Counter shared by every put below. Each post-increment uses the current value as the
            // key, so the first entry gets 0.
            int i = 0;
            manufacturers.put(i++, "Reserved");
            manufacturers.put(i++, "Impinj");
            manufacturers.put(i++, "Texas Instruments");
            manufacturers.put(i++, "Alien Technology");
            manufacturers.put(i++, "Intelleflex");
            manufacturers.put(i++, "Atmel");
            manufacturers.put(i++, "NXP Semiconductors");
            manufacturers.put(i++, "ST Microelectronics");
            manufacturers.put(i++, "EM Microelectronics");
            manufacturers.put(i++, "Motorola (Symbol Technologies)");
            manufacturers.put(i++, "Sentech Sdn Bhd");
            manufacturers.put(i++, "EM Microelectronic-Marin");
            manufacturers.put(i++, "Renesas Technology");
            manufacturers.put(i++, "Mstar Semiconductor");
            manufacturers.put(i++, "Johnson Controls/Tyco");
            manufacturers.put(i++, "Quanray Electronics");
            manufacturers.put(i++, "Fujitsu");
            manufacturers.put(i++, "LSIS");
            manufacturers.put(i++, "CAEN RFID");
            manufacturers.put(i++, "Productivity Engineering");
            manufacturers.put(i++, "Federal Electric");
            manufacturers.put(i++, "ON Semiconductor");
            manufacturers.put(i++, "Ramtron/Freescale");
            manufacturers.put(i++, "Tego Inc");
            manufacturers.put(i++, "Ceitec S.A.");
            manufacturers.put(i++, "CPA von Braun");
            manufacturers.put(i++, "TransCore");
            manufacturers.put(i++, "Nationz Technologies");
            manufacturers.put(i++, "Invengo Information");
            manufacturers.put(i++, "Kiloway");
            manufacturers.put(i++, "Longjing Microelectronics");
            manufacturers.put(i++, "Chipus Microelectronics");
            manufacturers.put(i++, "ORIDAO");
            manufacturers.put(i++, "Maintag");
            manufacturers.put(i++, "Yangzhou Daoyuan Microelectronics");
            manufacturers.put(i++, "Gate Elektronik");
            manufacturers.put(i++, "RFMicron");
            manufacturers.put(i++, "RST-Invent");
            manufacturers.put(i++, "Crystone Technology");
            manufacturers.put(i++, "Shanghai Fudan Microelectronics");
            manufacturers.put(i++, "Farsens");
            manufacturers.put(i++, "Giesecke+Devrient");
            manufacturers.put(i++, "AWID");
            manufacturers.put(i++, "Unitec Semiconductors");
            manufacturers.put(i++, "Q-Free ASA");
            manufacturers.put(i++, "Valid S.A.");
            manufacturers.put(i++, "Fraunhofer IPMS");
            manufacturers.put(i++, "ams AG");
            manufacturers.put(i++, "Angstrem JSC");
            manufacturers.put(i++, "Honeywell");
            manufacturers.put(i++, "Huada Semiconductor");
            manufacturers.put(i++, "Lapis Semiconductor");
            manufacturers.put(i++, "PJSC Mikron");
            manufacturers.put(i++, "Hangzhou Landa Microelectronics");
            manufacturers.put(i++, "NARI Microelectronics");
            manufacturers.put(i++, "Southwest Integrated Circuit");
            manufacturers.put(i++, "Silictec");
            manufacturers.put(i++, "Nation RFID");
            manufacturers.put(i++, "Asygn");
            manufacturers.put(i++, "Suzhou HCTech");
            manufacturers.put(i++, "AXTM Technology");
            manufacturers.put(i++, "Guangzhou Syschip");
            manufacturers.put(i++, "MaxWave Microelectronics");
            manufacturers.put(i++, "IDRO Co.,Ltd");
            manufacturers.put(i++, "Zetes Industries");
            manufacturers.put(i++, "TIBCO Software");
            manufacturers.put(i++, "Sato Holdings");
            manufacturers.put(i++, "Melexis");
            manufacturers.put(i++, "SensThys");
            manufacturers.put(i++, "NETHOM");
            manufacturers.put(i++, "Nedap");
            manufacturers.put(i++, "SMARTRAC");
            manufacturers.put(i++, "Vizinex RFID");
            manufacturers.put(i++, "FEIG Electronic");
            manufacturers.put(i++, "Balluff");
            manufacturers.put(i++, "CipherLab");
            manufacturers.put(i++, "Convergence Systems");
            manufacturers.put(i++, "Advanced ID Corporation");
            manufacturers.put(i++, "Identiv");
            manufacturers.put(i++, "Savi Technology");
            manufacturers.put(i++, "Checkpoint Systems");
            manufacturers.put(i++, "Siemens");
            manufacturers.put(i++, "Coral Tag");
            manufacturers.put(i++, "Omni-ID");
            manufacturers.put(i++, "Confidex");
            manufacturers.put(i++, "Xerafy");
            manufacturers.put(i++, "Harting");
            manufacturers.put(i++, "RF Controls");
            manufacturers.put(i++, "GAO RFID");
            manufacturers.put(i++, "Tertium Technology");
            manufacturers.put(i++, "Kathrein Solutions");
            manufacturers.put(i++, "Positek");
            manufacturers.put(i++, "CISC Semiconductor");
            manufacturers.put(i++, "GlobeRanger");
            manufacturers.put(i++, "Tageos");
            manufacturers.put(i++, "Unitech Electronics");
            manufacturers.put(i++, "Murata Manufacturing");
            manufacturers.put(i++, "Jadak (Novanta)");
            manufacturers.put(i++, "Avery Dennison");
            manufacturers.put(i++, "Zebra Technologies");
            manufacturers.put(i++, "SATO Global");
            manufacturers.put(i++, "Nordic ID");
            manufacturers.put(i++, "TSC Auto ID");
            manufacturers.put(i++, "Datalogic");
            manufacturers.put(i++, "Shenzhen Chainway");
            manufacturers.put(i++, "Urovo Technology");
            manufacturers.put(i++, "Shenzhen iData");
            manufacturers.put(i++, "Chafon Group");
            manufacturers.put(i++, "Sense Technology");
            manufacturers.put(i++, "Shenzhen Heliang");
            manufacturers.put(i++, "Shenzhen Easysensor");
            manufacturers.put(i++, "Shenzhen Goldbridge");
            manufacturers.put(i++, "Shenzhen Hopeland");
            manufacturers.put(i++, "Shenzhen CILICO");
            manufacturers.put(i++, "Shenzhen Jietong");
            manufacturers.put(i++, "Shenzhen Inrayon");
            manufacturers.put(i++, "Shenzhen Xinguodu");
            manufacturers.put(i++, "Shenzhen RFILand");
            manufacturers.put(i++, "Shenzhen Jiebao");
            manufacturers.put(i++, "Shenzhen Yuanzhuo");
            manufacturers.put(i++, "Shenzhen IOT");
            manufacturers.put(i++, "Shenzhen Chuangxinjia");
            manufacturers.put(i++, "Beijing ZKHY");
            manufacturers.put(i++, "Shanghai Huayuan");
            manufacturers.put(i++, "Suzhou MST");
            manufacturers.put(i++, "Nanjing NARI");
            manufacturers.put(i++, "Chengdu Skyeagle");
            manufacturers.put(i++, "Xiamen Innov Information");
            manufacturers.put(i++, "Toshiba");
            manufacturers.put(i++, "Sony Semiconductor");
            manufacturers.put(i++, "Panasonic");
            manufacturers.put(i++, "Rohm Semiconductor");
            manufacturers.put(i++, "Seiko Epson");
            manufacturers.put(i++, "Fujitsu Frontech");
            manufacturers.put(i++, "LG Innotek");
            manufacturers.put(i++, "Samsung Electro-Mechanics");
            manufacturers.put(i++, "Hynix Semiconductor");
            manufacturers.put(i++, "Taiyo Yuden");
            manufacturers.put(i++, "Wuhan Tianyu");
            manufacturers.put(i++, "Shanghai Huahong");
            manufacturers.put(i++, "Hangzhou Zhicheng");
            manufacturers.put(i++, "Shenzhen MinDe");
            manufacturers.put(i++, "Guangzhou Arizon");
            manufacturers.put(i++, "Chengdu Xgimi");
            manufacturers.put(i++, "Xiamen HC Smartcard");
            manufacturers.put(i++, "Beijing Tsing Micro");
            manufacturers.put(i++, "Shenzhen Vakind");
            manufacturers.put(i++, "Shenzhen Chuangxinjia");
            manufacturers.put(i++, "Shenzhen Cosmart");
            manufacturers.put(i++, "Shenzhen Jiecheng");
            manufacturers.put(i++, "Shenzhen Ruilong");
            manufacturers.put(i++, "Shenzhen Tongxin");
            manufacturers.put(i++, "Shenzhen Youshine");
            manufacturers.put(i++, "Shenzhen Zhongtai");
            manufacturers.put(i++, "Shenzhen Zhongtian");
            manufacturers.put(i++, "Shenzhen Zhongxing");
            manufacturers.put(i++, "Shenzhen Zongyi");
            manufacturers.put(i++, "Shenzhen Ztekin");
            manufacturers.put(i++, "Shenzhen Ztyun");
            manufacturers.put(i++, "Shenzhen Zucheng");
            manufacturers.put(i++, "Shenzhen Zukang");
            manufacturers.put(i++, "Shenzhen Zunlian");
            manufacturers.put(i++, "Shenzhen Zunlong");
            manufacturers.put(i++, "Shenzhen Zunrui");
            manufacturers.put(i++, "Shenzhen Zuntai");
            manufacturers.put(i++, "Shenzhen Zuntong");
            manufacturers.put(i++, "Shenzhen Zuntuo");
            manufacturers.put(i++, "Shenzhen Zunwei");
            manufacturers.put(i++, "Shenzhen Zunxiang");
            manufacturers.put(i++, "Shenzhen Zunxin");
            manufacturers.put(i++, "Shenzhen Zunxing");
            manufacturers.put(i++, "Shenzhen Zunyi");
            manufacturers.put(i++, "Shenzhen Zuobiao");
            manufacturers.put(i++, "Shenzhen Zuodao");
            manufacturers.put(i++, "Shenzhen Zuohua");
            manufacturers.put(i++, "Shenzhen Zuojia");
            manufacturers.put(i++, "Shenzhen Zuolong");
            manufacturers.put(i++, "Shenzhen Zuomei");
            manufacturers.put(i++, "Shenzhen Zuomin");
            manufacturers.put(i++, "Shenzhen Zuoming");
            manufacturers.put(i++, "Shenzhen Zuopin");
            manufacturers.put(i++, "Shenzhen Zuoqi");
            manufacturers.put(i++, "Shenzhen Zuoran");
            manufacturers.put(i++, "Shenzhen Zuoren");
            manufacturers.put(i++, "Shenzhen Zuoshan");
            manufacturers.put(i++, "Shenzhen Zuosheng");
            manufacturers.put(i++, "Shenzhen Zuoshi");
            manufacturers.put(i++, "Shenzhen Zuoshu");
            manufacturers.put(i++, "Shenzhen Zuotai");
            manufacturers.put(i++, "Shenzhen Zuotan");
            manufacturers.put(i++, "Shenzhen Zuoting");
            manufacturers.put(i++, "Shenzhen Zuowei");
            manufacturers.put(i++, "Google ATAP");
            manufacturers.put(i++, "Amazon Lab126");
            manufacturers.put(i++, "Microsoft Research");
            manufacturers.put(i++, "Apple Special Projects");
            manufacturers.put(i++, "Facebook Connectivity Lab");
            manufacturers.put(i++, "Tesla Energy");
            manufacturers.put(i++, "SpaceX Starlink");
            manufacturers.put(i++, "Boeing Avionics");
            manufacturers.put(i++, "Lockheed Martin Space");
            manufacturers.put(i++, "Northrop Grumman Innovation");
            manufacturers.put(i++, "Raytheon Technologies");
            manufacturers.put(i++, "General Electric Research");
            manufacturers.put(i++, "Siemens Healthineers");
            manufacturers.put(i++, "Philips Healthcare");
            manufacturers.put(i++, "Bosch Sensortec");
            manufacturers.put(i++, "Infineon Technologies");
            manufacturers.put(i++, "Nordic Semiconductor");
            manufacturers.put(i++, "Silicon Labs");
            manufacturers.put(i++, "Dialog Semiconductor");
            manufacturers.put(i++, "CEA-Leti");
            manufacturers.put(i++, "Fraunhofer IMS");
            manufacturers.put(i++, "imec");
            manufacturers.put(i++, "Holst Centre/TNO");
            manufacturers.put(i++, "VTT Technical Research Centre");
            manufacturers.put(i++, "RISE Research Institutes");
            manufacturers.put(i++, "KAIST");
            manufacturers.put(i++, "Taiwan Semiconductor Research Institute");
            manufacturers.put(i++, "Chinese Academy of Sciences");
            manufacturers.put(i++, "Indian Institute of Technology");
            manufacturers.put(i++, "Massachusetts Institute of Technology");
            manufacturers.put(i++, "Stanford University");
            manufacturers.put(i++, "University of Tokyo");
            manufacturers.put(i++, "ETH Zurich");
            manufacturers.put(i++, "Cambridge University");
            manufacturers.put(i++, "Oxford University");
            manufacturers.put(i++, "National University of Singapore");
            manufacturers.put(i++, "Tsinghua University");
            manufacturers.put(i++, "Peking University");
            manufacturers.put(i++, "Shanghai Jiao Tong University");
            manufacturers.put(i++, "Zhejiang University");
            manufacturers.put(i++, "Fudan University");
            manufacturers.put(i++, "University of Science and Technology of China");
            manufacturers.put(i++, "Nanjing University");
            manufacturers.put(i++, "Harbin Institute of Technology");
            manufacturers.put(i++, "Xi'an Jiaotong University");
            manufacturers.put(i++, "Huazhong University of Science and Technology");
            manufacturers.put(i++, "Sun Yat-sen University");
            manufacturers.put(i++, "Shenzhen University");
            manufacturers.put(i++, "Reserved for Future Use");
        }

        /**
         * Reads the first four bytes of the hex string as a big-endian int and returns the 9 bits
         * at positions 12 to 20, a value in 0..511, or -1 on failure. For example, "12345678"
         * gives 0x12345678, shifted right by 12 this is 0x12345, and masked with 0x1FF it is
         * 0x145, which is 325.
         */
        public static int parseManufacturerId(String epc) {
            // Eight hex characters make the four bytes the bit extraction needs; anything null or
            // shorter is rejected before parsing.
            if (epc == null || epc.length() < 8) {
                return -1; // 不合法的EPC
            }
            try {
                // 取前8位十六进制字符
                String prefix = epc.substring(0, 8);
                // Only the first eight characters are converted; the rest of the string is
                // ignored.
                byte[] bytes = StringUtility.hexStringToBytes(prefix);
                // Each byte is masked with 0xFF before shifting so that sign extension of a
                // negative byte cannot set the high bits of the int.
                int value = ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) |
                        ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
                // The arithmetic right shift may copy the sign bit into the top, but the 9-bit
                // mask discards everything above bit 20, so the sign of value does not matter.
                int m = (value >> 12) & 0x1FF; // 提取bit12~20
                // Writes the parsed id to the debug log under the tag "UHF" on every successful
                // call.
                Log.d("UHF", "manufacturers=" + m);
                return m;
            } catch (Exception e) {
                return -1;
            }
        }

        public static String getManufacturerName(int manufacturerId) {
            // Returns null for an id with no entry. The parse can produce ids up to 511, which can
            // go past the last key the static block assigns.
            return manufacturers.containsKey(manufacturerId) ? manufacturers.get(manufacturerId) : null;
        }

        // 直接传 epc -> 查找厂商
        public static String getManufacturerNameFromEpc(String epc) {
            // A negative id means the parse failed, so the map is only consulted for ids in
            // 0..511.
            int id = parseManufacturerId(epc);
            if (id >= 0) {
                return getManufacturerName(id);
            }
            return null;
        }
    }

    /**
     * Derives chip info from the leading characters of the TID. Returns null when neither a listed
     * prefix nor a listed manufacturer id matches.
     */
    public static UHFTAGInfo.ChipInfo parseChipInfo(String tid) {
        // Returns null for a null, empty or shorter-than-8-character TID, since 8 is the length
        // the manufacturer parse needs.
        if (tid == null || tid.isEmpty() || tid.length() < 8) {
            return null;
        }
        // The builder collects factory and chip type and is built once at the end. Each branch
        // below sets both fields, so no field is left over from another path.
        UHFTAGInfo.ChipInfo.Builder builder = new UHFTAGInfo.ChipInfo.Builder();
        // Prefixes are matched case-sensitively in this order, and the first match wins. A TID
        // written in lowercase hex matches none of them and falls through to the manufacturer
        // lookup.
        if (tid.startsWith("E2003412")) {
            builder.setFactory("Alien").setChipType("Higgs 3");
        } else if (tid.startsWith("E2003414")) {
            builder.setFactory("Alien").setChipType("Higgs 4");
        } else if (tid.startsWith("E2003811")) {
            builder.setFactory("Alien").setChipType("Higgs EC");
        } else if (tid.startsWith("E2003821")) {
            builder.setFactory("Alien").setChipType("Higgs 9");
        } else if (tid.startsWith("E2006003")) {
            builder.setFactory("NXP").setChipType("G2XM");
        } else if (tid.startsWith("E2006004")) {
            builder.setFactory("NXP").setChipType("G2XL");
        } else if (tid.startsWith("E2006806")) {
            builder.setFactory("NXP").setChipType("G2iL");
        } else if (tid.startsWith("E2006807")) {
            builder.setFactory("NXP").setChipType("G2iL+");
        } else if (tid.startsWith("E200680A")) {
            builder.setFactory("NXP").setChipType("G2iM");
        } else if (tid.startsWith("E200680B")) {
            builder.setFactory("NXP").setChipType("G2iM+");
        } else if (tid.startsWith("E200680D")) {
            builder.setFactory("NXP").setChipType("UCODE I²C");
        } else if (tid.startsWith("E2006890")) {
            builder.setFactory("NXP").setChipType("UCODE 7");
        } else if (tid.startsWith("E2006811")) {
            builder.setFactory("NXP").setChipType("UCODE 7m");
        } else if (tid.startsWith("E2006D12")) {
            builder.setFactory("NXP").setChipType("UCODE 7x");
        } else if (tid.startsWith("E2006D92")) {
            builder.setFactory("NXP").setChipType("UCODE 7xm");
        } else if (tid.startsWith("E2006B12")) {
            builder.setFactory("NXP").setChipType("UCODE 7xm+");
        } else if (tid.startsWith("E2006894")) {
            builder.setFactory("NXP").setChipType("UCODE DNA");
        } else if (tid.startsWith("E2006994")) {
            builder.setFactory("NXP").setChipType("UCODE 8");
        } else if (tid.startsWith("E2006995")) {
            builder.setFactory("NXP").setChipType("UCODE 8m");
        } else if (tid.startsWith("E2801114")) {
            builder.setFactory("Impinj").setChipType("Moza 4");
        } else if (tid.startsWith("E2801100")) {
            builder.setFactory("Impinj").setChipType("Moza 4D");
        } else if (tid.startsWith("E280110C")) {
            builder.setFactory("Impinj").setChipType("Moza 4E");
        } else if (tid.startsWith("E2801105")) {
            builder.setFactory("Impinj").setChipType("Moza4 QT");
        } else if (tid.startsWith("E2801130")) {
            builder.setFactory("Impinj").setChipType("Moza 5");
        } else if (tid.startsWith("E2801160")) {
            builder.setFactory("Impinj").setChipType("Moza R6");
        } else if (tid.startsWith("E2801170")) {
            builder.setFactory("Impinj").setChipType("Moza R6-P");
        } else if (tid.startsWith("E2801171")) {
            builder.setFactory("Impinj").setChipType("Moza R6-A");
        } else if (tid.startsWith("E2801173")) {
            builder.setFactory("Impinj").setChipType("Moza S6-C");
        } else if (tid.startsWith("E2801191")) {
            builder.setFactory("Impinj").setChipType("M730");
        } else if (tid.startsWith("E2801190")) {
            builder.setFactory("Impinj").setChipType("M750");
        } else if (tid.startsWith("E200BO01/2")) {
            builder.setFactory("EM").setChipType("4324");
        } else if (tid.startsWith("E200BXXX")) {
            builder.setFactory("EM").setChipType("4325");
        } else if (tid.startsWith("E280BOA0/1")) {
            builder.setFactory("EM").setChipType("4423");
        } else if (tid.startsWith("E200B080")) {
            builder.setFactory("EM").setChipType("4124");
        } else if (tid.startsWith("E200B0Co")) {
            builder.setFactory("EM").setChipType("4126");
        } else if (tid.startsWith("E28011B0")) {
            // Since the branches are tried in order, this prefix is reached only when none of the
            // earlier prefixes matched.
            builder.setFactory("Impinj").setChipType("M830/M850");
        } else {
            // Unmatched prefixes fall back to the manufacturer id bits. The result is null when
            // the TID cannot be parsed or its id has no table entry.
            String manufacturerNameFromEpc = ManufacturerLookup.getManufacturerNameFromEpc(tid);
            if (manufacturerNameFromEpc == null) {
                return null;
            }
            // The chip type is set to an empty string rather than left unset, so a result from
            // this fallback carries only the factory name.
            builder.setFactory(manufacturerNameFromEpc).setChipType("");
        }
        // Reached only after a prefix match or a successful manufacturer lookup; the null cases
        // have already returned.
        return builder.build();
    }
}
