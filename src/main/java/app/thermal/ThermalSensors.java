/*
 * Maps chip identifiers to integer levels, and levels to thermal sensor names.
 * getUniversalSocLevels is keyed by platform strings, and getBoardIdLevels by numeric board ids
 * and EXYNOS names. lookupSensor then turns a level and the list of sensor names present on the
 * device into a SensorMatch. Two fixed name lists describe per-core and per-cluster sensors. The
 * class holds no state, and each getter builds a new collection on every call.
 */
package app.thermal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThermalSensors {
	// Picks the thermal sensor for a SoC level and reports whether it is present and at which index
	public static SensorMatch lookupSensor(int level, List<String> sensorNames) {
		// Every branch passes the same name to contains and indexOf, so found is false exactly
		// when index is -1. Names are matched with equals, which is case-sensitive.
		switch (level) {
			case 100:
			case 101:
			case 102:
				return new SensorMatch(sensorNames.contains("tsens_tz_sensor2"), sensorNames.indexOf("tsens_tz_sensor2"));
			case 103:
				// Prefers tsens_tz_sensor9 and falls back to gpu0-usr. If neither name is present,
				// the fallback reports false and -1.
				if (sensorNames.contains("tsens_tz_sensor9")) {
					return new SensorMatch(sensorNames.contains("tsens_tz_sensor9"), sensorNames.indexOf("tsens_tz_sensor9"));
				} else {
					return new SensorMatch(sensorNames.contains("gpu0-usr"), sensorNames.indexOf("gpu0-usr"));
				}
			case 104:
				return new SensorMatch(sensorNames.contains("tsens_tz_sensor3"), sensorNames.indexOf("tsens_tz_sensor3"));
			case 105:
			case 108:
				return new SensorMatch(sensorNames.contains("tsens_tz_sensor10"), sensorNames.indexOf("tsens_tz_sensor10"));
			case 106:
				// Same preference pattern: tsens_tz_sensor15 first, then gpu0-usr.
				if (sensorNames.contains("tsens_tz_sensor15")) {
					return new SensorMatch(sensorNames.contains("tsens_tz_sensor15"), sensorNames.indexOf("tsens_tz_sensor15"));
				} else {
					return new SensorMatch(sensorNames.contains("gpu0-usr"), sensorNames.indexOf("gpu0-usr"));
				}
			case 107:
				return new SensorMatch(sensorNames.contains("tsens_tz_sensor9"), sensorNames.indexOf("tsens_tz_sensor9"));
			case 109:
			case 110:
			case 112:
				return new SensorMatch(sensorNames.contains("tsens_tz_sensor12"), sensorNames.indexOf("tsens_tz_sensor12"));
			case 111:
				return new SensorMatch(sensorNames.contains("tsens_tz_sensor15"), sensorNames.indexOf("tsens_tz_sensor15"));
			case 113:
			case 114:
			case 115:
			case 116:
			case 117:
				return new SensorMatch(sensorNames.contains("gpu-usr"), sensorNames.indexOf("gpu-usr"));
			case 118:
				return new SensorMatch(sensorNames.contains("tsens_tz_sensor8"), sensorNames.indexOf("tsens_tz_sensor8"));
			case 119:
			case 121:
			case 122:
				return new SensorMatch(sensorNames.contains("gpu0-usr"), sensorNames.indexOf("gpu0-usr"));
			case 120:
				// tsens_tz_sensor8 is preferred, with gpu-usr as the fallback.
				if (sensorNames.contains("tsens_tz_sensor8")) {
					return new SensorMatch(sensorNames.contains("tsens_tz_sensor8"), sensorNames.indexOf("tsens_tz_sensor8"));
				} else {
					return new SensorMatch(sensorNames.contains("gpu-usr"), sensorNames.indexOf("gpu-usr"));
				}
			case 123:
			case 124:
				return new SensorMatch(sensorNames.contains("gpuss-0-usr"), sensorNames.indexOf("gpuss-0-usr"));
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1007:
				// The sensor depends on the processor count the runtime reports. With 8 it picks
				// therm_zone2, and with 4 it picks therm_zone1. That count can change while the
				// process runs, so repeated calls may differ.
				int totalProcessors = Runtime.getRuntime().availableProcessors();
				String sensor = totalProcessors > 4 ? "therm_zone2" : "therm_zone1";
				return new SensorMatch(sensorNames.contains(sensor), sensorNames.indexOf(sensor));
			case 1006:
			case 1009:
				// Tries gpu_thermal first and falls back to g3d_thermal.
				if (sensorNames.contains("gpu_thermal")) {
					return new SensorMatch(sensorNames.contains("gpu_thermal"), sensorNames.indexOf("gpu_thermal"));
				} else {
					return new SensorMatch(sensorNames.contains("g3d_thermal"), sensorNames.indexOf("g3d_thermal"));
				}
			case 1008:
				return new SensorMatch(sensorNames.contains("gpu_thermal"), sensorNames.indexOf("gpu_thermal"));
		}
		
		// Levels with no case end here without reading sensorNames.
		return new SensorMatch(false, -1);
	}

	/**
	 * Arrays.asList returns a fixed-size list over a fresh array, so set works but add or remove
	 * throws UnsupportedOperationException. This list has cpu-0-0 through cpu-0-5 plus cpu-1-0 and
	 * cpu-1-2.
	 */
	public static List<String> getCoreSensorNames() {
		String[] coreSensors = new String[]{"cpu-0-0-usr", "cpu-0-1-usr", "cpu-0-2-usr", "cpu-0-3-usr", "cpu-0-4-usr", "cpu-0-5-usr", "cpu-1-0-usr", "cpu-1-2-usr", "gpuss-0-usr"};
		return Arrays.asList(coreSensors);
	}

	/**
	 * Unlike the core list, this one has four cpu-0 and four cpu-1 entries. Both lists end with
	 * gpuss-0-usr, the name lookupSensor uses for levels 123 and 124.
	 */
	public static List<String> getClusterSensorNames() {
		String[] clusterSensors = new String[]{"cpu-0-0-usr", "cpu-0-1-usr", "cpu-0-2-usr", "cpu-0-3-usr", "cpu-1-0-usr", "cpu-1-1-usr", "cpu-1-2-usr", "cpu-1-3-usr", "gpuss-0-usr"};
		return Arrays.asList(clusterSensors);
	}

	/**
	 * A new HashMap is built on each call, so one caller's changes are not seen by the next.
	 * Iteration order is unspecified.
	 */
	public static Map<String, Integer> getUniversalSocLevels() {
		Map<String, Integer> universalSoCs = new HashMap<String, Integer>();
		// Six keys map to 1000, which has no case in lookupSensor and so resolves to false and -1.
		universalSoCs.put("universal5420", 1000);
		universalSoCs.put("universal5422", 1000);
		universalSoCs.put("universal5430", 1000);
		universalSoCs.put("universal5433", 1000);
		universalSoCs.put("universal5800", 1000);
		universalSoCs.put("universal7420", 1000);
		// Levels 1001 to 1005 pick therm_zone1 or therm_zone2 depending on the processor count.
		universalSoCs.put("universal7570", 1001);
		universalSoCs.put("universal7578", 1002);
		universalSoCs.put("universal7580", 1003);
		universalSoCs.put("universal7870", 1004);
		universalSoCs.put("universal7880", 1005);
		// Five keys share 1009, which resolves to gpu_thermal or else g3d_thermal.
		universalSoCs.put("universal7872", 1009);
		universalSoCs.put("universal7884A", 1009);
		universalSoCs.put("universal7884", 1009);
		universalSoCs.put("universal7885", 1009);
		universalSoCs.put("universal7904", 1009);
		// 1007 uses the processor-count choice, while 1008 checks gpu_thermal only, with no
		// fallback.
		universalSoCs.put("universal8890", 1007);
		universalSoCs.put("universal8895", 1008);
		return universalSoCs;
	}

	/**
	 * All keys are strings, numeric ids included, so a lookup must use text such as "184" rather
	 * than an int.
	 */
	public static Map<String, Integer> getBoardIdLevels() {
		Map<String, Integer> qualcommBoardIds = new HashMap<String, Integer>();
		// Every board id from here down to "178" maps to 107, which resolves to tsens_tz_sensor9.
		qualcommBoardIds.put("184", 107);
		qualcommBoardIds.put("194", 107);
		qualcommBoardIds.put("210", 107);
		qualcommBoardIds.put("213", 107);
		qualcommBoardIds.put("216", 107);

		qualcommBoardIds.put("208", 107);
		qualcommBoardIds.put("209", 107);
		qualcommBoardIds.put("211", 107);
		qualcommBoardIds.put("212", 107);
		qualcommBoardIds.put("214", 107);
		qualcommBoardIds.put("215", 107);
		qualcommBoardIds.put("217", 107);
		qualcommBoardIds.put("218", 107);

		qualcommBoardIds.put("178", 107);

		// Levels 100, 101 and 102 all resolve to tsens_tz_sensor2.
		qualcommBoardIds.put("245", 101);
		qualcommBoardIds.put("258", 101);
		qualcommBoardIds.put("265", 101);
		qualcommBoardIds.put("275", 101);
		qualcommBoardIds.put("259", 101);

		qualcommBoardIds.put("147", 100);
		qualcommBoardIds.put("165", 100);
		qualcommBoardIds.put("161", 100);
		qualcommBoardIds.put("162", 100);
		qualcommBoardIds.put("163", 100);
		qualcommBoardIds.put("164", 100);
		qualcommBoardIds.put("166", 100);
		qualcommBoardIds.put("225", 100);
		qualcommBoardIds.put("226", 100);

		// Level 104 resolves to tsens_tz_sensor3.
		qualcommBoardIds.put("199", 104);
		qualcommBoardIds.put("219", 104);
		qualcommBoardIds.put("145", 104);
		qualcommBoardIds.put("158", 104);
		qualcommBoardIds.put("159", 104);
		qualcommBoardIds.put("198", 104);
		qualcommBoardIds.put("205", 104);
		qualcommBoardIds.put("220", 104);
		qualcommBoardIds.put("221", 104);
		qualcommBoardIds.put("222", 104);
		qualcommBoardIds.put("223", 104);

		qualcommBoardIds.put("247", 102);
		qualcommBoardIds.put("206", 102);
		qualcommBoardIds.put("248", 102);
		qualcommBoardIds.put("249", 102);
		qualcommBoardIds.put("250", 102);

		// Level 103 tries tsens_tz_sensor9, then gpu0-usr.
		qualcommBoardIds.put("303", 103);
		qualcommBoardIds.put("320", 103);
		qualcommBoardIds.put("307", 103);
		qualcommBoardIds.put("308", 103);
		qualcommBoardIds.put("309", 103);
		qualcommBoardIds.put("386", 103);
		qualcommBoardIds.put("436", 103);

		// Level 105 resolves to tsens_tz_sensor10, the same as 108 below.
		qualcommBoardIds.put("294", 105);
		qualcommBoardIds.put("295", 105);
		qualcommBoardIds.put("313", 105);
		qualcommBoardIds.put("264", 105);
		qualcommBoardIds.put("289", 105);
		qualcommBoardIds.put("268", 105);
		qualcommBoardIds.put("269", 105);
		qualcommBoardIds.put("270", 105);
		qualcommBoardIds.put("271", 105);
		qualcommBoardIds.put("239", 105);
		qualcommBoardIds.put("241", 105);
		qualcommBoardIds.put("263", 105);
		qualcommBoardIds.put("233", 105);
		qualcommBoardIds.put("240", 105);
		qualcommBoardIds.put("242", 105);

		// Level 106 tries tsens_tz_sensor15, then gpu0-usr.
		qualcommBoardIds.put("293", 106);
		qualcommBoardIds.put("304", 106);
		qualcommBoardIds.put("338", 106);
		qualcommBoardIds.put("351", 106);

		qualcommBoardIds.put("266", 108);
		qualcommBoardIds.put("274", 108);
		qualcommBoardIds.put("277", 108);
		qualcommBoardIds.put("278", 108);

		// Levels 109, 110 and 112 resolve to tsens_tz_sensor12, and 111 to tsens_tz_sensor15.
		qualcommBoardIds.put("251", 109);
		qualcommBoardIds.put("252", 109);
		qualcommBoardIds.put("207", 110);
		qualcommBoardIds.put("253", 110);
		qualcommBoardIds.put("246", 111);
		qualcommBoardIds.put("291", 111);
		qualcommBoardIds.put("305", 111);
		qualcommBoardIds.put("312", 111);
		qualcommBoardIds.put("292", 112);

		// Level 117 resolves to gpu-usr.
		qualcommBoardIds.put("353", 117);
		qualcommBoardIds.put("354", 117);
		qualcommBoardIds.put("363", 117);
		qualcommBoardIds.put("364", 117);

		// Level 120 tries tsens_tz_sensor8, then gpu-usr. Level 118 uses tsens_tz_sensor8 alone,
		// and 121 and 119 use gpu0-usr.
		qualcommBoardIds.put("317", 120);
		qualcommBoardIds.put("324", 120);
		qualcommBoardIds.put("325", 120);
		qualcommBoardIds.put("326", 120);
		qualcommBoardIds.put("345", 120);
		qualcommBoardIds.put("346", 120);
		qualcommBoardIds.put("318", 118);
		qualcommBoardIds.put("327", 118);
		qualcommBoardIds.put("385", 118);
		qualcommBoardIds.put("336", 121);
		qualcommBoardIds.put("360", 121);
		qualcommBoardIds.put("337", 121);
		qualcommBoardIds.put("393", 121);
		qualcommBoardIds.put("347", 121);
		qualcommBoardIds.put("349", 119);
		qualcommBoardIds.put("350", 119);

		// Level 122 resolves to gpu0-usr, while 114 and 113 use gpu-usr.
		qualcommBoardIds.put("321", 122);
		qualcommBoardIds.put("341", 122);
		qualcommBoardIds.put("417", 114);
		qualcommBoardIds.put("444", 114);
		qualcommBoardIds.put("445", 114);
		qualcommBoardIds.put("420", 114);
		qualcommBoardIds.put("394", 113);

		// Level 115 resolves to gpu-usr, and 123 to gpuss-0-usr.
		qualcommBoardIds.put("355", 115);
		qualcommBoardIds.put("369", 115);
		qualcommBoardIds.put("365", 123);
		qualcommBoardIds.put("366", 123);
		qualcommBoardIds.put("400", 123);
		qualcommBoardIds.put("440", 123);
		qualcommBoardIds.put("407", 123);
		qualcommBoardIds.put("424", 123);
		qualcommBoardIds.put("434", 123);
		qualcommBoardIds.put("459", 123);
		qualcommBoardIds.put("454", 123);
		// Level 124 resolves to gpuss-0-usr. The single key mapped to 116 resolves to gpu-usr.
		qualcommBoardIds.put("339", 124);
		qualcommBoardIds.put("361", 124);
		qualcommBoardIds.put("362", 124);
		qualcommBoardIds.put("367", 124);
		qualcommBoardIds.put("340", 124);
		qualcommBoardIds.put("441", 116);
		qualcommBoardIds.put("356", 124);
		qualcommBoardIds.put("415", 124);
		qualcommBoardIds.put("439", 124);
		qualcommBoardIds.put("450", 124);
		// The EXYNOS keys reuse the universal levels for the same chip numbers; for example,
		// EXYNOS7570 and universal7570 both map to 1001. No key here maps to 1000, and EXYNOS3830
		// is the only key for 1006.
		qualcommBoardIds.put("EXYNOS8890", 1007);
		qualcommBoardIds.put("EXYNOS8895", 1008);
		qualcommBoardIds.put("EXYNOS7570", 1001);
		qualcommBoardIds.put("EXYNOS7578", 1002);
		qualcommBoardIds.put("EXYNOS7580", 1003);
		qualcommBoardIds.put("EXYNOS7870", 1004);
		qualcommBoardIds.put("EXYNOS7880", 1005);
		qualcommBoardIds.put("EXYNOS7872", 1009);
		qualcommBoardIds.put("EXYNOS7884A", 1009);
		qualcommBoardIds.put("EXYNOS7884", 1009);
		qualcommBoardIds.put("EXYNOS7885", 1009);
		qualcommBoardIds.put("EXYNOS7904", 1009);
		qualcommBoardIds.put("EXYNOS9609", 1009);
		qualcommBoardIds.put("EXYNOS9610", 1009);
		qualcommBoardIds.put("EXYNOS9611", 1009);
		qualcommBoardIds.put("EXYNOS9810", 1009);
		qualcommBoardIds.put("EXYNOS9820", 1009);
		qualcommBoardIds.put("EXYNOS9825", 1009);
		qualcommBoardIds.put("EXYNOS3830", 1006);
		qualcommBoardIds.put("EXYNOS9630", 1009);
		qualcommBoardIds.put("EXYNOS9830", 1009);
		qualcommBoardIds.put("EXYNOS1080", 1009);
		qualcommBoardIds.put("EXYNOS2100", 1009);
		// A new map is returned on each call, like getUniversalSocLevels.
		return qualcommBoardIds;
	}
}
