// The decoder's per-frame bit fields and the state that SpeechFrameDecoder carries from frame to frame
class Acelp4800Decoder
{
	// the frame's bits: its first 16 bytes as four little-endian words, bytes 16 and 17 as flags
	static class BitAlloc
	{
		int[] words = new int[4];
		short flags;

		BitAlloc(SpeechFrameDecoder decoder)
		{
		}
	}

	static class DecoderStatistic
	{
		float[] lspHistory = new float[SpeechFrameDecoder.lspCount];
		float gainScale;
		float[] pitchState = new float[SpeechFrameDecoder.excitationOffset];
		float[] filterState = new float[SpeechFrameDecoder.lspCount];

		DecoderStatistic(SpeechFrameDecoder decoder)
		{
		}
	}

	// the fields unpacked from one frame
	static class LINEDEF
	{
		int lspIndices;
		short[] pitchIndex = new short[2];
		short[] pitchOffset = new short[SpeechFrameDecoder.subframeCount];
		short[] gainIndex = new short[SpeechFrameDecoder.subframeCount];
		short[] gainSubIndex = new short[SpeechFrameDecoder.subframeCount];
		short[] pulseSigns = new short[SpeechFrameDecoder.subframeCount];
		short[] pulsePositions = new short[SpeechFrameDecoder.subframeCount];

		LINEDEF(SpeechFrameDecoder decoder)
		{
		}
	}
}
