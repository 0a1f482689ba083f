package msmt.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BasicInfoTest {

    @Test
    public void dataDirWithoutSpeciesTableIsInvalid() throws Exception {
        File dir = Files.createTempDirectory("data").toFile();
        assertTrue(new File(dir, "simareas.csv").createNewFile());
        BasicInfo info = new BasicInfo(false);
        info.setDataDir(dir.getPath());
        assertFalse(info.validateDataDir());

        assertTrue(new File(dir, BasicInfo.SPECIES_FILE).createNewFile());
        assertTrue(info.validateDataDir());
    }
}
