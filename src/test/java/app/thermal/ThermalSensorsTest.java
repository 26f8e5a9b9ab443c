/*
 * Checks ThermalSensors.lookupSensor, which maps a number to a position in a list of sensor names
 * and reports whether it found one. For 103, the name at index 2 wins when both it and the name at
 * index 1 are present, and index 1 is used when only it is. For 1000, nothing matches, found is
 * false and the index is -1.
 */
package app.thermal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ThermalSensorsTest {
    @Test
    public void lookupSensorPrefersTheNumberedZoneAndFallsBackToTheGpuZone() {
        List<String> both = Arrays.asList("cpu0", "gpu0-usr", "tsens_tz_sensor9");
        SensorMatch numbered = ThermalSensors.lookupSensor(103, both);
        assertTrue(numbered.found);
        assertEquals(2, numbered.index);

        SensorMatch fallback = ThermalSensors.lookupSensor(103, Arrays.asList("cpu0", "gpu0-usr"));
        assertTrue(fallback.found);
        assertEquals(1, fallback.index);

        SensorMatch unknown = ThermalSensors.lookupSensor(1000, both);
        assertFalse(unknown.found);
        assertEquals(-1, unknown.index);
    }
}
