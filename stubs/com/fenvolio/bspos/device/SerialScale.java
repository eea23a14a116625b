/*
 * STAND-IN for the terminal's serial scale (SessionStarter.Scale, a jSerialComm port in the original): the
 * device is not rebuilt. It answers the weight written in the file that the setting "scale file" names (a run
 * or a test puts on it what is being weighed); without that file the scale does not answer. See README,
 * "Stand-ins".
 */
package com.fenvolio.bspos.device;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.propsbs.context.AppContext;

/** The scale: the weight put on it. */
public class SerialScale implements SessionStarter.Scale {

    /** The setting that names the file holding the weight. */
    public static final String FILE_SETTING = "scale file";

    @Override
    public BigDecimal readWeight() throws TimeoutException {
        String file = AppContext.settings.get(FILE_SETTING);
        try {
            return new BigDecimal(Files.readString(Path.of(file)).trim());
        } catch (Exception ex) {
            throw new TimeoutException("the scale does not answer");
        }
    }
}
