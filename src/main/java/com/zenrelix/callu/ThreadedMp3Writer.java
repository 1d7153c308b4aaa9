/*
 * Encodes recorded PCM audio to an MP3 file on its own thread, fed through two queues of reused
 * packets. setAudioData must come first: it builds the queues, a pool of six packets, the LAME
 * encoder and the output file, then starts the thread. The recording side calls writeData, which
 * copies samples into a pooled packet and puts it on the work queue. run takes packets off the
 * work queue, encodes and writes them, and returns each packet to the pool. closeFile only clears
 * running; the loop then ends and releaseResources flushes the encoder and closes the file and
 * encoder.
 */
package com.zenrelix.callu;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThreadedMp3Writer extends Thread implements IAudioWriter {
    Encoder encoder =null;

    /**
     * Cap on packets waiting to be encoded; the pool holds one more than this.
     */
    private static int MAX_QUEUE_SIZE = 5;
    int mSampleRate = 0;
    int mBitRate = 0;
    byte[] mp3buffer = null;
    FileOutputStream out = null;

    private static final int RECORDING_NOTIFICATION_ID = 3;

    ConcurrentLinkedQueue m_WorkQueue;
    ConcurrentLinkedQueue m_StoreQueue;

    /**
     * Volatile so the writer thread sees closeFile's change without locking.
     */
    volatile boolean running = false;

    public ThreadedMp3Writer() {

    }

    @Override
    public void setAudioData(short audioFormat,
                             short numChannels, int sampleRate, short bitRate,
                             int channelCfg, int bufferOut, String fileName) {

        mSampleRate = sampleRate;
        mBitRate = bitRate;
        m_WorkQueue = new ConcurrentLinkedQueue();
        m_StoreQueue = new ConcurrentLinkedQueue();
        fillStoreQueue(bufferOut);
        // Bit rate comes from the short bitRate argument; the first and third arguments are both
        // the sample rate, so no resampling is asked for.
        encoder = new Encoder.Builder(mSampleRate, 1, mSampleRate, mBitRate).create();
        // Sized from LAME's 1.25 times the samples plus 7200 bytes worst case, with the sample
        // count doubled; for bufferOut 1024 that is 7200 + 2560 = 9760 bytes.
        mp3buffer= new byte[(int)(7200 + (bufferOut * 2 * 1.25))];

        try {
            out = new FileOutputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            encoder.close();
            // On failure the thread is never started and running stays false, so data passed to
            // writeData is queued but never encoded.
            return;
        }

        running = true;
        start();
    }

    private void fillStoreQueue(int bufferOut) {
        // Makes MAX_QUEUE_SIZE + 1 = 6 packets, each with a buffer of bufferOut samples.
        for(int i=0; i < MAX_QUEUE_SIZE + 1; i++) {
            AudioPacket packet = new AudioPacket();
            packet.buffer = new short[bufferOut];
            packet.readSize = 0;
            m_StoreQueue.add(packet);
        }
    }

    @Override
    public void writeData(short[] sData, int readSize) {
        if(readSize <= 0) {
            return;
        }
        try {
            AudioPacket packet = (AudioPacket) m_StoreQueue.poll();
            if (packet != null) {
                // readSize larger than the packet buffer (bufferOut) makes arraycopy throw; the
                // catch below only prints it.
                System.arraycopy(sData, 0, packet.buffer, 0, readSize);
                packet.readSize = readSize;
                // When 5 packets are already waiting, the oldest is dropped and recycled so the
                // newest audio is kept and the pool does not run dry.
                if (m_WorkQueue.size() >= MAX_QUEUE_SIZE) {
                    // The queue is full. Put the oldest packet back into the store
                    // to reuse. We ignore the data from the packet in this case.
                    AudioPacket oldpacket = (AudioPacket) m_WorkQueue.poll();
                    m_StoreQueue.add(oldpacket);
                }
                m_WorkQueue.add(packet);
            } else {
                // Happens when every packet is queued or being encoded; this chunk of audio is
                // skipped.
                Log.d("CallRecorder", "Store queue is empty");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void run() {
        // Urgent audio priority keeps encoding ahead of normal work so the queue drains before
        // packets are dropped.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            while(running) {
                AudioPacket packet = (AudioPacket) m_WorkQueue.poll();
                if (packet != null) {
                    // The same buffer goes in as both left and right input, so the mono samples
                    // feed both channels.
                    int encodedSize = encoder.encode(packet.buffer, packet.buffer, packet.readSize, mp3buffer);
                    if (encodedSize < 0) {
                        Log.e("CallRecorder", "Encoder failed to encode");
                        Crashlytics.log("Encoder failed to encode");
                        Crashlytics.logException(new RuntimeException("Audio IN writedata Exception"));

                        // Returning still runs the finally block, so the file and encoder are
                        // released.
                        return ;
                    }
                    // Zero means LAME kept the samples buffered and has no frame ready yet; they
                    // come out in later calls or in the flush.
                    if(encodedSize != 0) {
                        try {
                            out.write(mp3buffer, 0, encodedSize);
                        } catch (IOException e) {
                            Log.e("CallRecorder", "Error writing to mp3 file", e);
                            Crashlytics.log("Error writing to mp3 file");
                            Crashlytics.logException(e);
                            // The loop keeps running after a write error, so later writes may fail
                            // and post the same notification again.
                            showNotificationError();
                        }
                    }
                    // Returned to the pool only after encoding, so writeData never overwrites a
                    // buffer being encoded.
                    m_StoreQueue.add(packet);
                } else {
                    // An interrupt here throws InterruptedException, which ends the loop through
                    // the catch below.
                    sleep(10);
                }
            }
        } catch (Exception e) {
            Crashlytics.log("Audio IN writedata general Exception");
            Crashlytics.logException(e);
            e.printStackTrace();
        }  finally {
            releaseResources();
            Log.i("CallRecorder", "Threaded MP3 Encoder Released");
        }
    }

    /**
     * The encoder's buffered frames are flushed into the file before it is closed. The file and
     * the encoder are closed even if a step fails; failures are only printed.
     */
    private void releaseResources() {

        // Flushing emits the frames LAME still holds; skipping it would cut off the end of the
        // recording.
        int flushResult = 0;
        try {
            try {
                flushResult = encoder.flush(mp3buffer);

                if (flushResult != 0) {
                    out.write(mp3buffer, 0, flushResult);
                }
            } finally {
                try {
                    out.close();
                } finally {
                    encoder.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeFile() {
        Log.i("CallRecorder", "Stoping MP3 Encoder...");
        // Packets still on the work queue when the loop sees false are not encoded.
        running = false;
    }

    @Override
    public void writeHeader() {
    }

    private void showNotificationError()
    {
        try {
            Context c = CallRecorderApp.getInstance();
            NotificationManager mNotificationManager =
                    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posts under channel id channel_03, with title and text from string resources.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, "channel_03")
                            .setContentTitle(c.getString(R.string.callu_error))
                            .setContentText(c.getString(R.string.memory_full))
                            .setSmallIcon(R.drawable.new_laucher);
            Notification mNotification = mBuilder.build();
            // A fixed id, so repeated errors replace one notification instead of stacking.
            mNotificationManager.notify(
                    RECORDING_NOTIFICATION_ID,
                    mNotification);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
