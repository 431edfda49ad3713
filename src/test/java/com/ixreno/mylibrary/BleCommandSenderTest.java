/*
 * Checks BleCommandSender against a connected StandInScale. Each command's frame must reach the
 * scale in order, and the scale's answer must appear as the latest toast. Without a link, or on
 * "V22.01" firmware, only a toast appears and nothing is sent. The context is set before the
 * singleton is fetched.
 */
package com.ixreno.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.send.BleCommandSender;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInScale;

public class BleCommandSenderTest extends ScaleTestBase {

    private BleCommandSender sender;

    @Before
    public void setUpSender() {
        BleCommandSender.setContext(app);
        sender = BleCommandSender.getInstance();
    }

    /**
     * The command runs first, then the scale replies, then idling delivers the posted toast; the
     * latest toast text is returned.
     */
    private String toastAfter(StandInScale scale, Runnable command) {
        command.run();
        scale.settle();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void commandsReachTheScaleAndItsAnswersShow() {
        StandInScale scale = connectedScale("V22.03");
        assertEquals("线性补偿参数为::a01b02c03d04", toastAfter(scale, sender::sendCommandC));
        assertEquals("零点内码::Zero=10000", toastAfter(scale, sender::sendCommandD));
        assertEquals("线性补偿参数为::a01b02c03d04", toastAfter(scale, () -> sender.sendAltOption(false)));
        assertEquals("线性补偿参数为::a01b02c03d07", toastAfter(scale, () -> sender.sendFormatted("7")));
        assertEquals("线性补偿参数为::a01b02c03d07", toastAfter(scale, () -> sender.sendOption(true)));
        // Frames in send order: sendCommandC sends BQ03, sendCommandD sends BQ05,
        // sendAltOption(false) sends BS05#4, sendFormatted("7") sends BS06#7 and sendOption(true)
        // sends BS05#1.
        assertEquals(Arrays.asList("BQ03", "BQ05", "BS05#4", "BS06#7", "BS05#1"), scale.received);
    }

    @Test
    public void withoutALinkOrOnOlderFirmwareNothingIsSent() {
        sender.sendCommandC();
        idle();
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());

        StandInScale scale = connectedScale("V22.01");
        // The toast is read after the scale has settled, and the scale's received list stays
        // empty.
        assertEquals("当前版本不支持", toastAfter(scale, () -> sender.sendFormatted("7")));
        assertTrue(scale.received.isEmpty());
    }
}
