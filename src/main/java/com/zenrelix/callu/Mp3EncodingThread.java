/*
 * Encodes recorded PCM audio to an MP3 file on its own thread. The audio source calls onFrame with
 * the format and output path, which allocates the buffers, encoder and file and starts the thread.
 * onBuffer then hands samples over through two non-blocking queues, a free pool and a filled
 * queue, while run takes filled buffers, encodes them and writes the bytes out. onStopped clears
 * the volatile run flag, after which run leaves its loop and flushAndClose finishes the file. The
 * same buffers circulate between the queues, so onBuffer allocates no arrays.
 */
package com.zenrelix.callu;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mp3EncodingThread extends Thread implements AudioEventListener {

    /**
     * Buffers with samples waiting to be encoded, oldest first; written by onBuffer, read by run.
     */
    ConcurrentLinkedQueue filledQueue;
    ConcurrentLinkedQueue freeQueue;
    Encoder encoder = null;
    int sampleRate = 0;
    int channelCount = 0;
    byte[] mp3Buffer = null;
    FileOutputStream outputStream = null;
    /**
     * Run flag read by the encoding thread and written from the audio callbacks; volatile makes
     * the change from onStopped visible to run's loop.
     */
    volatile boolean mutex = false;

    /**
     * At most five buffers wait for encoding; the pool holds one more, for the buffer being
     * encoded.
     */
    private static int QUEUE_SIZE = 5;

    @Override
    public void onStarted()
    {

    }

    @Override
    public void onFrame(short channelConfig,
                        short audioFormat,
                        int sampleRate,
                        short channelCount,
                        int bytesPerSample,
                        int samplesInFrame,
                        String outputPath)
    {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
        // Queues and encoder are recreated on each onFrame, so it must come before any onBuffer.
        // The output buffer below sizes as, for 1024 samples per frame, 2048 * 1.25 + 7200 = 9760
        // bytes.
        filledQueue = new ConcurrentLinkedQueue();
        freeQueue = new ConcurrentLinkedQueue();
        fillFreeQueue(samplesInFrame);
            encoder = new Encoder.Builder(this.sampleRate, 1, this.sampleRate, this.channelCount)
                    .create();

        // Room for one encoded frame plus the encoder's fixed overhead
        mp3Buffer = new byte[(int)((double)(samplesInFrame * 2) * 1.25 + 7200.0)];
            try {
                outputStream = new FileOutputStream(new File(outputPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ErrorReporter.recordError(e);
                // On a file error the encoder is released and the thread is never started.
                encoder.close();
                return;
            }


            // Set before the thread starts, so an onStopped that comes before run is not undone.
            mutex = true;
            start();

    }

    @Override
    public void onStopped()
    {
        Log.i("CallRecorder", "Stoping MP3 Encoder...");
        mutex = false;
    }

    @Override
    public void onBuffer(short[] buffer, int bufferLength)
    {
        // Empty lengths are ignored. bufferLength must not exceed samplesInFrame, or arraycopy
        // throws and the samples are dropped through the catch below.
        if (bufferLength <= 0)
        {
            return;
        }
        try {
            // Copy the samples into a free buffer and queue it for encoding
            AudioBuffer storeBuffer = null;
            storeBuffer = (AudioBuffer)freeQueue.poll();
            if (storeBuffer != null) {
                System.arraycopy(buffer, 0, storeBuffer.samples, 0, bufferLength);
                storeBuffer.length = bufferLength;
                // With five buffers already waiting, the oldest is returned to the pool before the
                // new one is added, so encoding falls behind by at most five buffers.
                if (filledQueue.size() >= (QUEUE_SIZE))
                {
                    AudioBuffer skippedBuffer = (AudioBuffer)filledQueue.poll();
                    freeQueue.add(skippedBuffer);
                }
                filledQueue.add(storeBuffer);
            }
            else
            {
                // Reached when all six buffers are queued or being encoded; these samples are
                // lost.
                Log.d("CallRecorder", "Store queue is empty");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void fillFreeQueue(int recommendedLength)
    {
        for (int i = 0; i < QUEUE_SIZE+1; i++)
        {
            AudioBuffer ab = null;
            ab = new AudioBuffer();
            ab.samples = new short[recommendedLength];
            ab.length = 0;
            freeQueue.add(ab);
        }

    }

    @Override
    public void run() {
        int nwritten;

        // Audio-priority scheduling so encoding keeps pace with capture.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        try
        {
            while (mutex)
            {
                nwritten = 0;

                AudioBuffer buf = (AudioBuffer)filledQueue.poll();
                if (buf != null)
                {
                    // Encoding avaliable data
                    nwritten = encoder.encode(buf.samples,
                            buf.samples,
                                                                    buf.length, mp3Buffer);

                            // A negative count from the encoder ends the thread; the finally block
                            // still flushes and closes the file.
                            if (nwritten < 0) {
                                Log.e("CallRecorder", "Encoder failed to encode");
                                ErrorReporter.logMessage("Encoder failed to encode");
                                ErrorReporter.recordError(new RuntimeException("Audio IN writedata Exception"));
                                return;
                            }
                            // Writing to file
                            if (0 != nwritten) {
                                try {
                                    outputStream.write(mp3Buffer, 0, nwritten);
                                } catch (IOException e) {
                                    Log.e("CallRecorder", "Error writing to mp3 file", e);
                                    ErrorReporter.logMessage("Error writing to mp3 file");
                                    ErrorReporter.recordError(e);
                                    showMemoryFullNotification();
                                }
                            }
                        // The buffer returns to the pool only after its samples are encoded, since
                        // onBuffer overwrites pool buffers.
                        freeQueue.add(buf);
                    }
                    else {
                        // Polls every 10 ms while no data waits, instead of blocking.
                        Thread.sleep(10);
                    }
                }
            } catch (Exception e) {
            ErrorReporter.logMessage("Audio IN writedata general Exception");
            ErrorReporter.recordError(e);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorReporter.logMessage("Audio IN writedata OutOfMemoryError");
            ErrorReporter.recordError(e);
            e.printStackTrace();
        } finally {
            // Runs on every exit path: normal stop, encoder error or thrown exception.
            flushAndClose();
            Log.i("CallRecorder", "Threaded MP3 Encoder Released");
        }

    }

    /**
     * Writes the encoder's remaining output, closes the file and releases the encoder. Any failure
     * is swallowed, and the file is still closed and the encoder still released.
     */
    private void flushAndClose()
    {
        int nwritten = 0;
        try {
            nwritten = encoder.flush(mp3Buffer);
            if (0 != nwritten) {
                outputStream.write(mp3Buffer, 0, nwritten);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                encoder.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMemoryFullNotification() {
        try {
            Context context = CallRecorderApp.getAppContext();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means repeated write failures update one notification instead of adding
            // more.
            final int notificationId = 3;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_03");

            builder.setContentTitle(context.getString(R.string.callu_error));
            builder.setContentText(context.getString(R.string.memory_full));
            builder.setSmallIcon(R.drawable.new_laucher);

            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
