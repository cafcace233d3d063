package com.ralvivan.support.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the telephone module on its serial line. Requests are AA id id fill BB; it
 * acknowledges mode and hook requests (second id byte Cx) with 55 id AE 00 0D and dial requests
 * (EF digit) with 55 EF digit 00 0D, and answers nothing else. {@link #ring} sends the ringing
 * frames an incoming call would give. The ids of the requests received are kept in order.
 */
public final class PhoneModule implements SerialLine.Device {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final StringBuilder received = new StringBuilder();
    private SerialLine line;

    public void attach(SerialLine line) {
        this.line = line;
    }

    @Override
    public synchronized byte[] answer(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] buffer = pending.toByteArray();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int i = 0;
        for (; i + 5 <= buffer.length; i++) {
            if (buffer[i] != (byte) 0xAA || buffer[i + 4] != (byte) 0xBB) continue;
            byte id0 = buffer[i + 1], id1 = buffer[i + 2];
            received.append(String.format("%02X%02X ", id0 & 0xff, id1 & 0xff));
            if (id0 == (byte) 0xEF) {
                reply.write(new byte[]{0x55, id0, id1, 0x00, 0x0D}, 0, 5);
            } else if ((id1 & 0xF0) == 0xC0) {
                reply.write(new byte[]{0x55, id0, (byte) 0xAE, 0x00, 0x0D}, 0, 5);
            }
            i += 4;
        }
        pending.reset();
        pending.write(buffer, i, buffer.length - i);
        return reply.size() > 0 ? reply.toByteArray() : null;
    }

    public void ring(boolean start) throws IOException {
        line.send(new byte[]{0x55, (byte) (start ? 0xDD : 0xDE), (byte) 0xAD, 0x00, 0x0D});
    }

    public synchronized String received() {
        return received.toString().trim();
    }
}
