package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.uraroji.garage.android.lame.Lame;

import com.zenrelix.lib.util.SharedPreferencesCompat;

/**
 * Reads PCM from AudioRecord and passes each buffer to an MP3 or WAV writer until stopRecording is
 * called. prepare must run before the thread starts.
 */
public class AudioRecordingThread extends Thread
{
    int bufferSize;
 
    int minBufferSize;
    short[] audioBuffer;
    private volatile boolean stopRequested = false;
    private volatile boolean finished = false;
    private int sampleRate = 8000;
    private int formatFallback = 0;
    private int bitsPerSample = 0;
    boolean communicationModeSet = false;

    /**
     * The buffer handed to AudioRecord is twice the platform minimum.
     */
    private static int bufferMultiplier = 2;
    private int audioSource;
    private int channelConfig;
    private int audioEncoding;
    private Context context;
    /**
     * Static, so releaseResources on any instance stops and releases the one shared recorder.
     */
    private static AudioRecordWrapper activeRecorder;


    private String filePath;
    private MediaPlayer mediaPlayer = null;

    private static final String TAG = "CallRecorder";

    AudioEventListener fileWriter;

    private boolean gainEnabled;
    private float gain;

    private boolean dataWritten;

    AudioRecordingThread(Context context)
    {
        this.dataWritten = false;
        this.context = context;
    }

    /**
     * Sizes audioBuffer to five seconds of audio at the current format. Reads fill only
     * minBufferSize elements at a time.
     */
    private void computeBufferSize()
    {
        int channels;
        if(channelConfig == AudioFormat.CHANNEL_IN_MONO)
        {
            channels = 1;
        }
        else
        {
            channels = 2;

        }

        int bytesPerSample;
        if(audioEncoding == AudioFormat.ENCODING_PCM_16BIT)
        {
            bytesPerSample = 2;
        }
        else
        {
            bytesPerSample = 1;

        }
        int recordTime = 5;

        // Example: 8000 Hz, 16-bit, mono gives 8000 * 2 * 1 * 5 = 80000 elements.
        bufferSize = sampleRate * bytesPerSample * channels * recordTime;
        audioBuffer = new short[bufferSize];
    }


    private AudioRecordWrapper createRecorder() {
        // First attempt uses the format set up by prepare, so configureFormat is not called and
        // AppSettings stays unchanged.
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig,
                audioEncoding);

        try {

            AudioRecordWrapper recorder = new AudioRecordWrapper(context,
                    audioSource,
                    sampleRate,
                    channelConfig,
                    audioEncoding,
                    bufferMultiplier * minBufferSize, true);

            // Polls up to six times at 100 ms, about 600 ms in total, before giving up on this
            // recorder.
            int i = 0;
            while (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                SystemClock.sleep(100);
                if (i > 4) {
                    break;
                }
                i++;
            }

            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {

                Log.d(TAG, "RECORDER CREATED" + sampleRate + channelConfig + audioEncoding);
                computeBufferSize();
                return recorder;
            }
            recorder.release();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }

        // Fallback search order: 16-bit before 8-bit, mono before stereo, then rates 44100, 22050,
        // 8000, 11025. The first recorder that initializes is used.
        short [] formats = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
        short [] channels = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};
        int [] rates = {44100, 22050, 8000, 11025};

        for (short format: formats) {
            for (short channel: channels) {
                // This loop variable hides the sampleRate field. The field changes only through
                // configureFormat.
                for (int sampleRate : rates) {
                    try {
                        Log.d(TAG, "Attempting rate " + sampleRate + "Hz, bits: " + format + ", channel: "
                                + channel);
                        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, format);

                        // Overwritten on every attempt, so the main loop reads with the size for
                        // the format actually chosen.
                        minBufferSize = bufferSize;
                        // getMinBufferSize signals an unsupported combination with negative error
                        // codes.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE && bufferSize != AudioRecord.ERROR) {
                            // buffer size is valid, Sample rate supported
                            AudioRecordWrapper recorderLocal = new AudioRecordWrapper(context,
                                    audioSource,
                                    sampleRate,
                                    channel,
                                    format,
                                    bufferMultiplier * bufferSize, true);

                            int i = 0;
                            while (recorderLocal.getState() != AudioRecord.STATE_INITIALIZED) {
                                SystemClock.sleep(100);
                                if (i > 4) {
                                    break;
                                }
                                i++;
                            }

                            if (recorderLocal.getState() == AudioRecord.STATE_INITIALIZED) {

                                // Stores the found format in AppSettings so the next prepare
                                // starts from it.
                                configureFormat(sampleRate, channel, format);
                                computeBufferSize();
                                String message = "RECORDER CREATED IN LOOP, rate:" + sampleRate + " channels:" + channel + " encoding:" + format;
                                Log.d(TAG, message);
                                ErrorReporter.logMessage(message);
                                ErrorReporter.recordError(new RuntimeException("LOOP"));

                                return recorderLocal;
                            }
                            recorderLocal.release();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, sampleRate + "Exception, keep trying.", e);
                        // does nothing to let it try again
                    }
                }

            }
        }


        return null;
    }

    /**
     * If the native MP3 library cannot be loaded, WAV is stored as the audio format and used
     * instead.
     */
    private void startMp3Encoding(int bufferSize)
    {
        try
        {
            Log.d(TAG, "MP3, Using MP3 Encoder");
            fileWriter = new Mp3EncodingThread();
            // MP3 is only chosen when formatFallback is 0. configureFormat sets it to 1 for stereo
            // or 8-bit input, which is why one channel is passed here.
            fileWriter.onFrame((short)1, (short)1, sampleRate, (short)bitsPerSample, 1000000, bufferSize, filePath);

        }
        catch (UnsatisfiedLinkError error)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("PREF_AUDIO_FORMAT", 1);
            formatFallback = 1;
            // commit writes synchronously, so the WAV fallback is stored before recording
            // proceeds.
            editor.commit();
            startWavEncoding(bufferSize);
        }
    }

    private void startWavEncoding(int bufferSize)
    {

        Log.d(TAG, "WAV, Using WAV Audio format");
        fileWriter = new WavFileWriter();
        // Channel count and bit depth for the WAV header come from the active recorder format.
        int channels;
        if(channelConfig == AudioFormat.CHANNEL_IN_MONO)
        {
            channels = 1;
        }
        else
        {
            channels = 2;
        }

        int encoding;
        if(audioEncoding == AudioFormat.ENCODING_PCM_16BIT)
        {
            encoding = 16;
        }
        else
        {
            encoding = 8;
        }

        fileWriter.onFrame((short)1, (short)channels, sampleRate, (short)encoding, 1000000, bufferSize, filePath);
        fileWriter.onStarted();
    }

    /**
     * Later prepare calls read this from PREF_AUDIO_SOURCE instead of using the VOICE_CALL
     * default.
     */
    private void saveAudioSource()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Maps the rate to a quality code, the inverse of prepare: 8000 -> 0, 11025 -> 1, 22050 -> 2,
     * 44100 -> 3. 11025 Hz, 8-bit and stereo each force WAV through formatFallback = 1.
     * bitsPerSample becomes 16 only at 8000 Hz.
     */
    private void configureFormat(int rate, int channels, int encoding)
    {
        int codeRate = 0;
        bitsPerSample = 0;
        formatFallback = 0;
        if(rate == 8000)
        {
            sampleRate = 8000;
            bitsPerSample = 16;
        }
        else if(rate == 11025)
        {
            sampleRate = 11025;
            codeRate = 1;
            formatFallback = 1;
            Log.d(TAG, "11025, Forced to use 11025");
            ErrorReporter.logMessage("11025, Forced to use 11025");
            ErrorReporter.recordError(new RuntimeException("11025"));

        }
        else if(rate == 22050)
        {
            sampleRate = 22050;
            codeRate = 2;
        }
        else if(rate == 44100)
        {
            sampleRate = 44100;
            codeRate = 3;
        }

        if(encoding == AudioFormat.ENCODING_PCM_8BIT)
        {
            formatFallback = 1;
            Log.d(TAG, "8BITOCM, Forced to use ENCODING_PCM_8BIT");
            ErrorReporter.logMessage("8BITOCM, Forced to use ENCODING_PCM_8BIT");
            ErrorReporter.recordError(new RuntimeException("ENCODING_PCM_8BIT"));
        }

        if(channels == AudioFormat.CHANNEL_IN_STEREO)
        {
            formatFallback = 1;
            Log.d(TAG, "STEREO, Forced to use CHANNEL_IN_STEREO");
            ErrorReporter.logMessage("STEREO, Forced to use CHANNEL_IN_STEREO");
            ErrorReporter.recordError(new RuntimeException("CHANNEL_IN_STEREO"));
        }


        channelConfig = channels;
        audioEncoding = encoding;
        MainAppData.getInstance().setAudioChannels(channelConfig);
        MainAppData.getInstance().setAudioEncoding(audioEncoding);
        MainAppData.getInstance().setQualityLevel(codeRate);
        MainAppData.getInstance().setAudioFormat(formatFallback);
    }

    /**
     * Scales samples in place and clamps them to the 16-bit range. With gain 1.5, a sample of
     * 30000 becomes 45000 and is clamped to 32767.
     */
    private void writeAudio(short[] buffer, int readSize)
    {
        dataWritten = true;
        if(gainEnabled) {
            try {
                int i = 0;
                while (i < readSize) {
                    // The cast truncates toward zero.
                    int sample = (int) (buffer[i] * gain);

                    if (sample < -32768) {
                        sample = -32768;
                    } else if (sample > 32767) {
                        sample = 32767;
                    }
                    buffer[i] = (short) sample;

                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.recordError(e);
            }
        }

        // push into the encoder
        fileWriter.onBuffer(buffer, readSize);
    }

    /**
     * Asks the run loop to stop and waits at most 10 x 200 ms = 2 s for it to finish. If it has
     * not finished, resources are released on a separate thread so the caller is not blocked.
     * Communication mode is restored either way.
     */
    public void stopRecording()
    {
        Log.i(TAG, "Trying to STOP recording");
        stopRequested = true;
        int i = 0;
        while (!finished && i++ < 10) {
            try {
                Log.d(TAG, "SLEEPING, WAITING...");
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!finished )
        {
            Log.e(TAG, "Audio IN Close, done is still false");
            ErrorReporter.logMessage("Audio IN Close, done is still false");
            ErrorReporter.recordError(new RuntimeException("Audio IN Close"));
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    Log.e(TAG, "Releaseing Resources from the Thread");
                    try {
                        AudioRecordingThread.this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!finished) {
                        releaseResources();
                    }
                }
            };
            thread.start();
        }


        if(communicationModeSet) {

            try
            {
                AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                communicationModeSet = false;
            }
            catch (Exception e)
            {
                ErrorReporter.recordError(e);
            }
        }

        Log.d(TAG, "DONE");
    }

    /**
     * Returns false only on UnsatisfiedLinkError. For quality other than 0, nothing is called and
     * the result is true.
     */
    public boolean initLame(int quality){
        try {
            if(quality == 0) {
                Lame.load();
            }
        }
        catch (UnsatisfiedLinkError error)
        {
            error.printStackTrace();
            ErrorReporter.logMessage("UnsatisfiedLinkError");
            ErrorReporter.recordError(error);
            return false;
        }
        return true;
    }
    
    public void prepare(String fileName) {
        this.filePath = fileName;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Source precedence: voice-call support first, then API 28, then above 28, then older
        // versions. A stored PREF_AUDIO_SOURCE overrides the default in every branch except above
        // 28.
        if (AudioRecordWrapper.getVoiceCallSupport() > 0) {
            audioSource = prefs.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
        } else if(Build.VERSION.SDK_INT == 28) {
                audioSource = prefs.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        } else if(Build.VERSION.SDK_INT > 28) {
            if (!DeviceUtils.isNokiaDevice())
            {
                audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
            }
            else
            {
                audioSource = MediaRecorder.AudioSource.MIC;

                try
                {
                    AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // stopRecording switches back to MODE_NORMAL only when communicationModeSet is
                    // true.
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    communicationModeSet = true;
                }
                catch (Exception e)
                {
                    ErrorReporter.recordError(e);
                }
            }
        }
        else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && Build.BOARD.contains("msm89")))
            {
                audioSource = prefs.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            }
            else
            {
                audioSource = prefs.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
            }
        }


        // optional gain
        gainEnabled = MainAppData.getInstance().getUseAudioGain();

        // calculate the gain multiplier
        int gainSetting = MainAppData.getInstance().getGainLevel();
        // Gain is level / 10 + 1, e.g. level 5 gives 1.5 and level 0 leaves samples unchanged.
        gain = (float)gainSetting / (float)10;
        gain = gain + 1;

        int sampleRateLevel = MainAppData.getInstance().getQualityLevel();
        formatFallback = MainAppData.getInstance().getAudioFormat();
        // Levels outside 0-3 keep the current sampleRate, which starts at 8000. Only level 0 sets
        // bitsPerSample.
        if(sampleRateLevel == 0 )
        {
            sampleRate = 8000;
            bitsPerSample = 16;
        }
        else if(sampleRateLevel == 1)
        {
            sampleRate = 11025;
        }
        else if(sampleRateLevel == 2)
        {
            sampleRate = 22050;
        }

        else if(sampleRateLevel == 3)
        {
            sampleRate = 44100;
        }

        channelConfig = MainAppData.getInstance().getAudioChannels();
        audioEncoding = MainAppData.getInstance().getAudioEncoding();
        Log.i(TAG, "Setting Sampling rate to" + sampleRate);
    }
    
    /**
     * Can run both from run's finally block and from stopRecording's helper thread. finished is
     * set last, so stopRecording's wait ends only after the writer has been stopped.
     */
    public void releaseResources() {
        
        Log.i(TAG, "Recording file closed");

        if (activeRecorder != null) {

            try
            {
                activeRecorder.stop();
                activeRecorder.release();
                activeRecorder = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            if(fileWriter != null) {
                fileWriter.onStopped();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            catch (Exception e)
            {

            }
        }

        finished = true;
    }

    @Override
    public void run()
    {
        // Raised priority reduces the chance of the recorder buffer overflowing between reads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        finished = false;
        boolean switchedToMic = MainAppData.getInstance().getSwitchedToMic();
        try {
            activeRecorder = createRecorder();

            if (activeRecorder == null) {
                // Retries once with VOICE_COMMUNICATION, and only when the source was VOICE_CALL
                // and no earlier switch happened. The switch is kept in AppSettings and in
                // preferences.
                if(audioSource == MediaRecorder.AudioSource.VOICE_CALL && !switchedToMic) {
                    Log.d(TAG, "ERROR while setting audio source, retrying with MIC");
                    MainAppData.getInstance().setSwitchedToMic(true);
                    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    saveAudioSource();
                    String message = "Audio IN::Run, Error Creating recorder with default source, switched to MIC";
                    ErrorReporter.logMessage(message);
                    ErrorReporter.recordError(new RuntimeException("Recorder Exception"));

                    activeRecorder = createRecorder();
                }
            }

            if(activeRecorder == null)
            {
                String message = "Audio IN::FATAL, Error Creating recorder with all possible options!";
                ErrorReporter.logMessage(message);
                ErrorReporter.recordError(new RuntimeException("Recorder Exception"));
                return;
            }

            // formatFallback 0 selects MP3; any other value selects WAV. bufferSize is the
            // five-second size from computeBufferSize.
            if(formatFallback == 0)
            {
                    startMp3Encoding(bufferSize);
            }
            else
            {
                startWavEncoding(bufferSize);
            }

            activeRecorder.startRecording();

            Log.d(TAG, "Entering main loop");
            while (!stopRequested) {
                int readSize;
                // From API 23 the read does not block, so 0 means no data yet. The loop then
                // sleeps 20 ms instead of spinning.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    readSize = activeRecorder.read(audioBuffer, 0, minBufferSize,
                            AudioRecord.READ_NON_BLOCKING);
                }
                else
                {
                    readSize = activeRecorder.read(audioBuffer, 0, minBufferSize);
                }

                if(readSize == 0)
                {
                    Thread.sleep(20);
                    continue;
                }
                else if(readSize < 0)
                {
                    String message = "Error reading voice audio, read returned:" + readSize;
                    Log.e(TAG, message);
                    ErrorReporter.logMessage(message);
                    ErrorReporter.recordError(new RuntimeException("Recorder Read Exception"));

                    break;
                }
                writeAudio(audioBuffer, readSize);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error reading voice audio", e);
            String message = "Audio IN::Run, Error reading voice audio";
            ErrorReporter.logMessage(message);
            ErrorReporter.recordError(e);
        }
        catch (OutOfMemoryError er){
            ErrorReporter.recordError(er);
        } finally {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "AudioIn.run() - m_filePath: " + filePath + "; writeDataCalled: " + dataWritten);
            }
            // If no buffer ever reached the writer, the file is recorded as having no data.
            // Otherwise the flag is reset for reuse.
            if (!dataWritten) {
                MainAppData.getInstance().setNoDataRecordedFile(filePath);
            } else {
                dataWritten = false;
            }

            try {
                releaseResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
