/*
 * Runs a framed two-way protocol with one device over a Bluetooth RFCOMM socket. connect() opens
 * the socket and builds a reader task and a writer task over its streams, and startThreads() then
 * runs each task on its own thread. The reader takes 20-byte headers, skips ahead when a header is
 * bad, reads each body and passes it to the parser for its type. It then reports two strings to
 * the listener and queues a reply, which the writer takes from the shared queue and writes to the
 * socket. A read or write failure calls close(), which stops both tasks, closes the streams and
 * socket, and notifies the listener.
 */
package com.lorvonix.whjkdatareceive.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lorvonix.whjkdatareceive.domain.BackPacket;
import com.lorvonix.whjkdatareceive.domain.reinforcement_cage.ReinforcementCageParam;
import com.lorvonix.whjkdatareceive.domain.resistivity.ResistivityParam;
import com.lorvonix.whjkdatareceive.domain.staticTouch.StaticTouchParam;
import com.lorvonix.whjkdatareceive.parser.ReinforcementCageParser;
import com.lorvonix.whjkdatareceive.parser.ResistivityParser;
import com.lorvonix.whjkdatareceive.parser.StaticTouchParser;
import com.lorvonix.whjkdatareceive.exception.ConnectException;
import com.lorvonix.whjkdatareceive.exception.ParseException;
import com.lorvonix.whjkdatareceive.exception.ReceiveException;
import com.lorvonix.whjkdatareceive.utils.ByteUtils;
import com.lorvonix.whjkdatareceive.utils.HexUtils;
import com.lorvonix.whjkdatareceive.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Bluetooth connection class
 */
public final class BluetoothConnection {
    private final String logTag;
    private final BluetoothDevice device;
    /**
     * Shared between sendResponse, which the read thread calls, and the write thread that drains
     * it. The queue is unbounded, so adding never waits for space.
     */
    private final LinkedBlockingQueue<BackPacket> packetQueue;
    /**
     * Both tasks are null until connect() succeeds, so startThreads() needs connect() to have run
     * first.
     */
    private ReadTask readTask;
    private WriteTask writeTask;
    private BufferedInputStream input;
    private BufferedOutputStream output;
    private BluetoothSocket socket;
    /**
     * Public and also reachable through the setter. The read thread uses it for each parsed
     * packet, and close() uses it.
     */
    public OnReceiveListener receiveListener;

    public BluetoothConnection(BluetoothDevice device) {
        this.logTag = BluetoothConnection.class.getName();
        this.device = device;
        this.packetQueue = new LinkedBlockingQueue<>();
    }

    /**
     * To connect
     */
    public final void connect() {
        try {
            try {
                // An insecure RFCOMM socket, so the link is neither authenticated nor encrypted.
                // The fixed UUID selects the device's service record.
                socket = this.device.createInsecureRfcommSocketToServiceRecord(
                        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (IOException e) {
                e.printStackTrace();
                throw new ParseException("创建蓝牙socket失败");
            }

            try {
                socket.connect();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed connect closes the socket so its resources are released before the
                // exception propagates.
                try {
                    socket.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                throw new ReceiveException("蓝牙socket.connect()失败");
            }

            if (socket.getInputStream() == null || socket.getOutputStream() == null) {
                throw new ConnectException("蓝牙获取流失败，socket.inputStream == null || socket.outputStream == null");
            }

            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());

            // Both tasks are built here but not started; startThreads() runs them.
            readTask = new ReadTask(input);
            writeTask = new WriteTask(output, packetQueue);
        } catch (Throwable thrown) {
            // Rethrows the original exception, checked or not, without wrapping it, so callers see
            // its real type.
            throw sneakyThrow(thrown);
        }
    }

    public final OnReceiveListener getReceiveListener() {
        return this.receiveListener;
    }

    public final void setReceiveListener(OnReceiveListener listener) {
        this.receiveListener = listener;
    }

    /**
     * To start threads
     */
    public final void startThreads() {
        // Each call starts two new threads over the same task objects. Both tasks stop only
        // through their stop flags, which close() sets.
        final Thread readThread = new Thread(readTask);
        final Thread writeThread = new Thread(writeTask);

        readThread.start();
        writeThread.start();
    }

    /**
     * To close connection
     */
    public final void close() {
        try {
            // The stop flags are set before the streams close, so neither loop starts another
            // iteration on closed streams.
            readTask.stop();
            writeTask.stop();
            input.close();
            output.close();
            socket.close();
            // The listener gets onClosed whether shutdown completes or an exception interrupts it
            // part way.
            receiveListener.onClosed();
        } catch (Exception e) {
            e.printStackTrace();
            receiveListener.onClosed();
        }
    }

    /**
     * To send a response
     */
    public final void sendResponse(int reValue, int type) {
        try {
            BackPacket packet = new BackPacket();
            // The reply opens with the same four-character marker that the reader expects at the
            // head of incoming frames.
            byte[] describe = "whjk".getBytes(StandardCharsets.UTF_8);
            packet.setDescribe(describe);
            // Replies carry no body. reValue is 0 for a packet that parsed and 1 for one that
            // failed.
            packet.setDataLength(0);
            packet.setType(type);
            packet.setReserve(new byte[7]);
            packet.setDataCheck((byte) 0);
            packet.setReValue(reValue);
            // put never waits for space on this unbounded queue. Its checked InterruptedException
            // leaves through sneakyThrow.
            this.packetQueue.put(packet);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed. The
        // erased cast changes nothing at run time, and the method never returns, which lets
        // callers write throw sneakyThrow(...) to satisfy flow analysis.
        throw (T) thrown;
    }

    /**
     * Receive data from device.
     * BufferedInputStream will be closed if some error happened.
     */
    public final class ReadTask implements Runnable {

        /**
         * A single 1024-byte scratch buffer is reused for every read; larger counts pass through
         * it in chunks.
         */
        private final byte[] buffer;
        private final BufferedInputStream input;
        private final StaticTouchParser staticTouchParser;
        private final ResistivityParser resistivityParser;
        private final ReinforcementCageParser reinforcementCageParser;
        /**
         * Declared volatile so the read loop sees a stop() made from another thread.
         */
        private volatile boolean stopped;

        public ReadTask(BufferedInputStream input) {
            this.input = input;
            this.buffer = new byte[1024];
            this.staticTouchParser = new StaticTouchParser();
            this.resistivityParser = new ResistivityParser();
            this.reinforcementCageParser = new ReinforcementCageParser();
        }

        /**
         * Skips bytes up to the next "whjk" header and discards that packet.
         */
        private void resync() {
            if (this.stopped) {
                return;
            }
            byte[] bytes;
            // Discards one byte at a time until the first marker byte appears. Once stopped,
            // readBytes returns a zero byte, and the loop ends on the flag.
            while (!this.stopped && this.readBytes(this.input, 1)[0] != (byte) 119) {
            }
            // Each later mismatch restarts the scan with the next unread byte.
            bytes = this.readBytes(this.input, 1);
            if (bytes[0] != (byte) 104) {
                this.resync();
                return;
            }
            bytes = this.readBytes(this.input, 1);
            if (bytes[0] != (byte) 106) {
                this.resync();
                return;
            }
            bytes = this.readBytes(this.input, 1);
            if (bytes[0] != (byte) 107) {
                this.resync();
                return;
            }
            // The remaining 16 header bytes are read next. Their first four hold the body length,
            // which matches offset 4 of the full 20-byte header read in run().
            bytes = this.readBytes(this.input, 16);
            int length = ByteUtils.readInt(bytes, 0);
            // The body of the frame that was found is read and discarded. A negative length reads
            // nothing because readBytes clamps it to zero.
            this.readBytes(this.input, length);
        }

        private byte[] readBytes(BufferedInputStream stream, int count) {
            // For example, a count of -5 gives expected 0 and an empty result, a count of 20 gives
            // minimum 20, and a count of 3000 gives minimum 1024.
            int expected = Math.max(count, 0);
            int minimum = Math.min(expected, this.buffer.length);
            if (this.stopped) {
                // When stopped, callers get a zero-filled array instead of stream data, so index 0
                // and the fixed header offsets stay in bounds.
                return new byte[minimum];
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream(minimum);
            int remaining = expected;

            try {
                while (remaining > 0) {
                    // Loops because a single read may return fewer bytes than were asked for.
                    int read = stream.read(this.buffer, 0, Math.min(remaining, this.buffer.length));
                    if (read < 0) {
                        throw new EOFException();
                    }
                    result.write(this.buffer, 0, read);
                    remaining -= read;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any read failure, including end of stream, closes the whole connection, and that
                // also sets this task's stop flag.
                BluetoothConnection.this.close();
                byte[] received = result.toByteArray();
                // Pads whatever arrived with zeros up to at least minimum. Asking for 20 and
                // receiving 8 returns the 8 real bytes followed by 12 zeros.
                return Arrays.copyOf(received, Math.max(received.length, minimum));
            }

            return result.toByteArray();
        }

        public final void stop() {
            this.stopped = true;
        }

        /**
         * Receive and parse data from the device
         */
        @Override
        public void run() {
            while (!this.stopped) {
                // Header layout as read here: bytes 0-3 are the marker, 4-7 the body length and
                // 8-11 the type. This loop does not use bytes 12-19.
                byte[] heads = this.readBytes(this.input, 20);
                byte[] temp = new byte[4];
                System.arraycopy(heads, 0, temp, 0, 4);
                int dataLength = ByteUtils.readInt(heads, 4);
                int type = ByteUtils.readInt(heads, 8);
                Logger.Companion.log(BluetoothConnection.this.logTag, "head..hex = " + HexUtils.toHexString(heads));
                Logger.Companion.log(BluetoothConnection.this.logTag, "dataLength = " + dataLength + ", type = " + type);
                Charset charset = Charset.forName("GBK");
                // A wrong marker or a negative length means the stream is out of step. resync then
                // skips to the next marker and discards that frame too.
                if (!"whjk".equals(new String(temp, charset)) || dataLength < 0) {
                    this.resync();
                } else {
                    byte[] body = this.readBytes(this.input, dataLength);
                    Logger.Companion.log(BluetoothConnection.this.logTag, "读取出来的数据为: " + HexUtils.toHexString(body));
                    // Types 1, 2 and 3 go to the resistivity, static touch and reinforcement cage
                    // parsers. Any other type has its body read and discarded with no reply.
                    if (type != 1) {
                        if (type != 2) {
                            if (type == 3) {
                                // On success the listener gets two identifying strings and a reply
                                // with reValue 0 is queued. Any exception from the parser or the
                                // listener queues reValue 1 for the same type.
                                try {
                                    ReinforcementCageParam reinforcementCage = this.reinforcementCageParser.parse(body);
                                    BluetoothConnection.this.getReceiveListener().onDataReceived(reinforcementCage.getProjectName(), reinforcementCage.getStakeName());
                                    BluetoothConnection.this.sendResponse(0, 3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    BluetoothConnection.this.sendResponse(1, 3);
                                }
                            }
                        } else {
                            try {
                                StaticTouchParam param = this.staticTouchParser.parse(body);
                                BluetoothConnection.this.getReceiveListener().onDataReceived(param.getName(), param.getNumber());
                                BluetoothConnection.this.sendResponse(0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                BluetoothConnection.this.sendResponse(1, 2);
                            }
                        }
                    } else {
                        try {
                            ResistivityParam param = this.resistivityParser.parse(body);
                            BluetoothConnection.this.getReceiveListener().onDataReceived(param.getProjectName(), param.getWellNum());
                            BluetoothConnection.this.sendResponse(0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            BluetoothConnection.this.sendResponse(1, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Send queued packets to the device
     */
    public final class WriteTask implements Runnable {
        private final BlockingQueue<BackPacket> queue;
        private final BufferedOutputStream output;

        /**
         * Declared volatile so a close() from another thread stops this loop within one poll
         * cycle, about 100 ms while the queue is empty.
         */
        private volatile boolean stopped;

        public WriteTask(BufferedOutputStream output,
                         BlockingQueue<BackPacket> queue) {
            this.output = output;
            this.queue = queue;
        }

        public final void stop() {
            this.stopped = true;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    if (this.stopped) {
                        return;
                    }

                    // poll does not block, so an empty queue is checked again after a 100 ms
                    // sleep.
                    BackPacket packet = this.queue.poll();
                    if (packet == null) {
                        Thread.sleep(100L);
                    } else {
                        byte[] describe = packet.getDescribe();
                        byte[] dataLength = new byte[4];
                        ByteUtils.writeInt(dataLength, packet.getDataLength(), 0);
                        byte[] type = new byte[4];
                        ByteUtils.writeInt(type, packet.getType(), 0);
                        // The reserve and check bytes are sent as zeros; the packet's own reserve
                        // and check fields are not read.
                        byte[] reserve = new byte[7];

                        byte[] dataCheck = new byte[1];

                        byte[] reValue = new byte[4];
                        ByteUtils.writeInt(reValue, packet.getReValue(), 0);
                        // With the 4-byte marker from sendResponse, the frame is 4 + 4 + 4 + 7 + 1
                        // + 4 = 24 bytes, with reValue at offset 20.
                        byte[] temp = new byte[describe.length + 4 + 4 + 7 + 1 + 4];
                        System.arraycopy(describe, 0, temp, 0, describe.length);
                        int offset = describe.length;
                        System.arraycopy(dataLength, 0, temp, offset, 4);
                        offset += 4;
                        System.arraycopy(type, 0, temp, offset, 4);
                        offset += 4;
                        System.arraycopy(reserve, 0, temp, offset, 7);
                        offset += 7;
                        System.arraycopy(dataCheck, 0, temp, offset, 1);
                        ++offset;
                        System.arraycopy(reValue, 0, temp, offset, 4);

                        try {
                            Logger.Companion.log(BluetoothConnection.this.logTag, "发送给仪器的数据： " + HexUtils.toHexString(temp));
                            this.output.write(temp);
                            this.output.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A write failure closes the connection, and the loop exits at its
                            // next stop check.
                            BluetoothConnection.this.close();
                        }
                    }
                }
            } catch (Throwable thrown) {
                // Rethrows exceptions such as an InterruptedException from the sleep, which ends
                // this thread with that exception.
                throw sneakyThrow(thrown);
            }
        }
    }
}
