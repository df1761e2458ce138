/**
 * Decodes 18-byte frames into 240 little-endian 16-bit PCM samples each. decodeFrame splits the
 * frame into four 32-bit words and a 16-bit flag field, unpackBitAlloc scatters their bit fields
 * into a LINEDEF, and buildLspVector turns three 8-bit codebook indices into ten spectral values,
 * pulled toward the previous frame and spaced apart. For each 60-sample subframe,
 * buildPulseExcitation places four signed pulses and applyFirFilter adds a five-tap filtered copy
 * of earlier excitation. applyLspPredictor then runs that through a ten-coefficient recursive
 * filter interpolated per subframe. The statistics object carries lspHistory, pitchState and
 * filterState from frame to frame, so frames must go through one instance in order.
 */
class SpeechFrameDecoder
{
	/**
	 * Output samples per frame: four subframes of 60.
	 */
	static short historySize = 240;
	/**
	 * Input frame size: 16 bytes of packed words plus two flag bytes.
	 */
	static short frameBytes = 18;
	static short lspCount = 10;
	/**
	 * Number of past excitation samples kept ahead of the current frame, so lag reads into the
	 * previous frame have data.
	 */
	static short excitationOffset = 145;
	/**
	 * Added to 7-bit pitch codes 0..123, giving lags 18..141.
	 */
	static short minPitchLag = 18;
	static short subframeCount = 4;
	/**
	 * Weight given to the previous frame's deviation from lspTable when forming the new vector.
	 */
	static float smoothingFactor = 0.375F;
	static float weightFactor = 0.71875F;
	static short filterOrder = 3;
	/**
	 * Entries in the cosine lookup; larger LSP values reuse it with the sign flipped.
	 */
	static short tableSize = 256;
	static short frameShift = 8;
	static short subframeLength = 60;
	/**
	 * Taps of the long-term filter; filterTaps / 2 = 2 samples of lead on each side.
	 */
	static short filterTaps = 5;
	static short filterDelay = 1;
	float[] lspTable;
	short[] quantTableA;
	short[] quantTableB;
	short[] quantTableC;
	short[] cosineTable;
	short[] gainTable;
	Acelp4800Decoder.BitAlloc bitAlloc;
	Acelp4800Decoder.DecoderStatistic statistics;
	short[] pulseGains;
	/**
	 * Indexed by gainIndex, so 42 entries match its clamp to 0..41.
	 */
	int[] pitchLags;
	/**
	 * Also indexed by gainIndex, read as Q15 gains (divided by 32768).
	 */
	short[] fineGains;
	public static int instanceCount;

	public SpeechFrameDecoder()
	{
		bitAlloc = new Acelp4800Decoder.BitAlloc(this);
		statistics = new Acelp4800Decoder.DecoderStatistic(this);
		// the pulses' strength for each of the 24 gain codes
		pulseGains = new short[] { 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200,
			1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000, 2100, 2200, 2300, 2400 };
		pitchLags = new int[42];
		fineGains = new short[42];
		int nA = 768;
		int nD = 1024;
		int nE = tableSize;
		int nF = 210;
		lspTable = new float[lspCount];
		// Mean spectral values; the start-up history and the centre that buildLspVector smooths
		// around.
		lspTable[0] = 24.4609F;
		lspTable[1] = 36.8828F;
		lspTable[2] = 60.078099999999999F;
		lspTable[3] = 84.421899999999994F;
		lspTable[4] = 108.375F;
		lspTable[5] = 128.86699999999999F;
		lspTable[6] = 154.31200000000001F;
		lspTable[7] = 173.90600000000001F;
		lspTable[8] = 199.09399999999999F;
		lspTable[9] = 216.547F;

		if (DecodeFlags.flag) {
			instanceCount++;
		}

		for (int i = 0; i < lspCount; i++) {
			statistics.lspHistory[i] = lspTable[i];
		}

		statistics.gainScale = 1.0F;
		quantTableA = new short[nA];
		String str = decryptString("");

		// each table entry is packed into three characters
		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= nA || 3 * i + 2 >= str.length()) {
				break;
			}

			quantTableA[i] = decodeTriplet(str.charAt(3 * i + 0), str.charAt(3 * i + 1), str.charAt(3 * i + 2), (short) -3999);
		}

		quantTableB = new short[nA];
		str = decryptString("");

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= nA || 3 * i + 2 >= str.length()) {
				break;
			}

			quantTableB[i] = decodeTriplet(str.charAt(3 * i + 0), str.charAt(3 * i + 1), str.charAt(3 * i + 2), (short) -4764);
		}

		quantTableC = new short[nD];
		str = decryptString("");

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= nD || 3 * i + 2 >= str.length()) {
				break;
			}

			quantTableC[i] = decodeTriplet(str.charAt(3 * i + 0), str.charAt(3 * i + 1), str.charAt(3 * i + 2), (short) -4734);
		}

		cosineTable = new short[nD];
		str = decryptString("");

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= nE || 3 * i + 2 >= str.length()) {
				break;
			}

			// Only the first 256 entries are filled here, although the array holds 1024.
			cosineTable[i] = decodeTriplet(str.charAt(3 * i + 0), str.charAt(3 * i + 1), str.charAt(3 * i + 2), (short) -16383);
		}

		gainTable = new short[nF];
		str = decryptString("");

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= nF || 3 * i + 2 >= str.length()) {
				break;
			}

			// 210 entries are 42 rows of five filter taps, one row per gainIndex.
			gainTable[i] = decodeTriplet(str.charAt(3 * i + 0), str.charAt(3 * i + 1), str.charAt(3 * i + 2), (short) -9631);
		}
	}

	public void decodeFrame(byte[] frameData, byte[] pcmBuffer)
	{
		// Positions 0..144 hold carried-over excitation; subframe i occupies 145 + 60i to 204 +
		// 60i.
		float[] excitation = new float[excitationOffset + historySize];
		float[] adaptive = new float[subframeLength];
		float[] pulse = new float[subframeLength];
		float[] quant = new float[lspCount];
		float[] pred = new float[subframeCount * lspCount];
		Acelp4800Decoder.LINEDEF lineDef = new Acelp4800Decoder.LINEDEF(this);
		short[] byteBuffer = new short[frameBytes];

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= frameBytes) {
				break;
			}

			// Masking with 0xff undoes Java's signed bytes, so 0xF0 becomes 240 and not -16.
			byteBuffer[i] = (short) (frameData[i] & 0xff);
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= 4) {
				break;
			}

			// Little-endian 32-bit word from bytes 4i..4i+3; for example bytes 01 02 03 04 give
			// 0x04030201.
			bitAlloc.words[i] = byteBuffer[(i << 2)] | (byteBuffer[(i << 2) + 1] << 8) | (byteBuffer[(i << 2) + 2] | (byteBuffer[(i << 2) + 3] << 8)) << 16;
		}

		bitAlloc.flags = (short) (byteBuffer[16] | (byteBuffer[17] << 8));
		unpackBitAlloc(bitAlloc, lineDef);
		// Builds this frame's spectral vector before history is overwritten, because
		// interpolateLspSets still needs the old values.
		buildLspVector(quant, statistics.lspHistory, lineDef.lspIndices);
		interpolateLspSets(pred, quant, statistics.lspHistory);

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= lspCount) {
				break;
			}

			statistics.lspHistory[i] = quant[i];
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= excitationOffset) {
				break;
			}

			// Restores the previous frame's tail so lag reads before the current subframe find
			// real samples.
			excitation[i] = statistics.pitchState[i];
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeCount) {
				break;
			}

			// Subframes share a pitch code in pairs: 0 and 1 use pitchIndex[0], 2 and 3 use
			// pitchIndex[1].
			buildPulseExcitation(excitation, lineDef, lineDef.pitchIndex[i >> 1], i);
			applyFirFilter(adaptive, excitation, lineDef.pitchIndex[i >> 1], lineDef.pitchOffset[i], lineDef.gainIndex[i], i);

			for (int j = 0; j <= 1 ? true : true; j++) {
				if (j >= subframeLength) {
					break;
				}

				// The filtered past excitation is added on top of the pulses just written into the
				// same region.
				excitation[excitationOffset + i * subframeLength + j] += adaptive[j];
			}
		}

		// keep the excitation within the 16-bit range
		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= historySize) {
				break;
			}

			// Thresholds sit half a unit past the limits, so only values that would round out of
			// range are pinned.
			if (excitation[excitationOffset + i] < -32767.5F) {
				excitation[excitationOffset + i] = -32768.0F;
			}
			else if (excitation[excitationOffset + i] > 32766.5F) {
				excitation[excitationOffset + i] = 32767.0F;
			}
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeCount) {
				break;
			}

			for (int j = 0; j <= 1 ? true : true; j++) {
				if (j >= subframeLength) {
					break;
				}

				pulse[j] = excitation[excitationOffset + i * subframeLength + j];
			}

			// Each subframe uses its own 10-coefficient slice of pred, and filter state runs on
			// across subframes.
			applyLspPredictor(pulse, pred, i);

			for (int j = 0; j <= 1 ? true : true; j++) {
				if (j >= subframeLength) {
					break;
				}

				if (pulse[j] < -32767.5F) {
					pulse[j] = -32768.0F;
				}

				if (pulse[j] > 32766.5F) {
					pulse[j] = 32767.0F;
				}

				// The cast truncates toward zero; the clamp above keeps the value within short
				// range.
				int sample = (short) pulse[j];

				// 16-bit little-endian PCM output
				pcmBuffer[((i * subframeLength + j) << 1)] = (byte) (sample & 0xff);
				pcmBuffer[((i * subframeLength + j) << 1) + 1] = (byte) ((sample >> 8) & 0xff);
			}
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= excitationOffset) {
				break;
			}

			// Keeps excitation[240..384], the last 145 samples, which become positions 0..144 of
			// the next frame.
			statistics.pitchState[i] = excitation[historySize + i];
		}
	}

	/**
	 * Bit layout is fixed by the encoder; each field is cut from the low end of the word and the
	 * word shifted right by its width.
	 */
	void unpackBitAlloc(Acelp4800Decoder.BitAlloc bitAlloc, Acelp4800Decoder.LINEDEF lineDef)
	{
		short[] codes = new short[4];
		int word = bitAlloc.words[0];
		codes[0] = (short) (0x03 & word);
		word = word >> 2;
		lineDef.pitchOffset[1] = (short) (0x03 & word);
		word = word >> 2;
		lineDef.pulseSigns[0] = (short) (0xf & word);
		word = word >> 4;
		// The remaining 24 bits of the first word (after 8 used) hold three 8-bit LSP codebook
		// indices.
		lineDef.lspIndices = word;
		word = bitAlloc.words[1];
		lineDef.pulsePositions[0] = (short) (word & 0x7ff);
		word = word >> 11;
		lineDef.pulsePositions[2] = (short) (0x7ff & word);
		word = word >> 11;
		codes[1] = (short) (0x3ff & word);
		word = bitAlloc.words[2];
		lineDef.pulseSigns[3] = (short) (0xf & word);
		word = word >> 4;
		lineDef.pulseSigns[2] = (short) (0xf & word);
		word = word >> 4;
		lineDef.pulseSigns[1] = (short) (0xf & word);
		word = word >> 4;
		codes[0] = (short) (0x3ff & word);
		word = word >> 10;
		codes[2] = (short) (0x3ff & word);
		word = bitAlloc.words[3];
		codes[3] = (short) (0x3ff & word);
		word = word >> 10;
		lineDef.pulsePositions[3] = (short) (0x7ff & word);
		word = word >> 11;
		lineDef.pulsePositions[1] = (short) (0x7ff & word);
		short flags = bitAlloc.flags;
		lineDef.pitchOffset[3] = (short) (0x3 & flags);
		flags = (short) (flags >> 2);
		lineDef.pitchIndex[1] = (short) (flags & 0x7f);
		flags = (short) (flags >> 7);
		lineDef.pitchIndex[0] = (short) (0x7f & flags);
		// Subframes 0 and 2 carry no offset bits and always use 1; only 1 and 3 read two-bit
		// offsets.
		lineDef.pitchOffset[0] = 1;
		lineDef.pitchOffset[2] = 1;

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeCount) {
				break;
			}

			// A 10-bit code splits into 24 gain levels per filter row; for example 100 gives row 4
			// and level 4, and 1023 gives row 42, clamped to 41.
			lineDef.gainIndex[i] = (short) (codes[i] / 24);

			if (lineDef.gainIndex[i] >= 42) {
				lineDef.gainIndex[i] = 41;
			}

			lineDef.gainSubIndex[i] = (short) (codes[i] % 24);
		}

		// Codes 124..127 are not valid lags and are pinned to the largest lag, 141.
		if (lineDef.pitchIndex[0] <= 123) {
			lineDef.pitchIndex[0] += minPitchLag;
		}
		else {
			lineDef.pitchIndex[0] = 141;
		}

		if (lineDef.pitchIndex[1] <= 123) {
			lineDef.pitchIndex[1] += minPitchLag;
		}
		else {
			lineDef.pitchIndex[1] = 141;
		}

		if (SpeechFrameDecoder.instanceCount != 0) {
			DecodeFlags.flag = !DecodeFlags.flag;
		}
	}

	void buildLspVector(float[] vector, float[] reference, int indices)
	{
		float minGap = 2.0F;
		// The low byte picks a 4-value row of quantTableC; at 255 that reads indices up to 1023,
		// the last entry.
		int index = indices & 0xff;
		indices = indices >> 8;
		vector[6] = quantTableC[index * 4] / 128.0F;
		vector[7] = quantTableC[index * 4 + 1] / 128.0F;
		vector[8] = quantTableC[index * 4 + 2] / 128.0F;
		vector[9] = quantTableC[index * 4 + 3] / 128.0F;
		index = indices & 0xff;
		indices = indices >> 8;
		vector[3] = quantTableB[index * 3] / 128.0F;
		vector[4] = quantTableB[index * 3 + 1] / 128.0F;
		vector[5] = quantTableB[index * 3 + 2] / 128.0F;
		index = indices & 0xff;
		indices = indices >> 8;
		vector[0] = quantTableA[index * 3] / 128.0F;
		vector[1] = quantTableA[index * 3 + 1] / 128.0F;
		vector[2] = quantTableA[index * 3 + 2] / 128.0F;

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= lspCount) {
				break;
			}

			// Adds back the mean plus 0.375 of last frame's offset from it, for example 0 + (30 -
			// 24.4609) * 0.375 + 24.4609 = 26.538.
			vector[i] = vector[i] + (reference[i] - lspTable[i]) * smoothingFactor + lspTable[i];
		}

		int unstable = 0;

		// push neighbouring values apart until they keep a minimum distance
		for (int pass = 0; pass <= 1 ? true : true; pass++) {
			if (pass >= lspCount) {
				break;
			}

			// Ends are bounded to 3..252, keeping cosine lookups inside the table's range.
			if (vector[0] < 3.0F) {
				vector[0] = 3.0F;
			}

			if (vector[lspCount - 1] > 252.0F) {
				vector[lspCount - 1] = 252.0F;
			}

			for (int i = 1; i <= 1 ? true : true; i++) {
				if (i >= lspCount) {
					break;
				}

				// Splits any shortfall evenly, for example 50 and 51 with a gap of 2 become 49.5
				// and 51.5.
				float overlap = minGap + vector[i - 1] - vector[i];
				if (overlap > 0.0F) {
					vector[i - 1] -= overlap * 0.5F;
					vector[i] += overlap * 0.5F;
				}
			}

			unstable = 0;

			for (int i = 1; i <= 1 ? true : true; i++) {
				if (i >= lspCount) {
					break;
				}

				// The check allows 1/32 of slack below the gap, so float rounding does not force
				// another pass.
				if ((vector[i] - vector[i - 1]) < (minGap - 1.0F / 32)) {
					unstable = 1;
				}
			}

			// Up to ten passes; later pushes can undo earlier ones, so the check runs after each.
			if (unstable == 0) break;
		}

		// still too close after all passes: reuse the previous values
		if (unstable == 1) {
			for (int i = 0; i <= 1 ? true : true; i++) {
				if (i >= lspCount) {
					break;
				}

				vector[i] = reference[i];
			}
		}
	}

	void interpolateLspSets(float[] result, float[] current, float[] previous)
	{
		float[] weights = { 0.25F, 0.5F, 0.75F, 1.0F };
		float[] mixed = new float[lspCount];

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeCount) {
				break;
			}

			for (int j = 0; j <= 1 ? true : true; j++) {
				if (j >= lspCount) {
					break;
				}

				// Subframe 0 uses 0.75 old plus 0.25 new, and subframe 3 uses the new vector
				// alone.
				mixed[j] = (1.0F - weights[i]) * previous[j] + weights[i] * current[j];
			}

			lspToPolynomial(mixed);

			for (int j = 0; j <= 1 ? true : true; j++) {
				if (j >= lspCount) {
					break;
				}

				// Result holds 40 values, ten predictor coefficients per subframe, consumed by
				// applyLspPredictor.
				result[lspCount * i + j] = mixed[j];
			}
		}
	}

	/**
	 * Replaces the ten spectral values in place with ten predictor coefficients; input must lie in
	 * 0..511 for the lookup.
	 */
	void lspToPolynomial(float[] poly)
	{
		float[] even = new float[lspCount / 2 + 1];
		float[] odd = new float[lspCount / 2 + 1];
		float[] factor = { 1.0F, 0.5F, 0.25F };

		// interpolated cosine lookup; indices from 256 on use the negated table
		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= lspCount) {
				break;
			}

			float floor = (float) Math.floor(poly[i]);
			int index = (int) floor;
			float low;
			float high;

			// Linear interpolation; for 26.538 it blends entries 26 and 27 with fraction 0.538.
			if (index < tableSize) {
				low = cosineTable[index] / 16384.0F;
				high = cosineTable[index + 1] / 16384.0F;
			}
			else {
				int shifted = index - tableSize;
				low = -cosineTable[shifted] / 16384.0F;
				high = -cosineTable[shifted + 1] / 16384.0F;
			}

			poly[i] = -(low + (high - low) * (poly[i] - floor));
		}

		// even builds from values 0, 2, 4, 6, 8 and odd from 1, 3, 5, 7, 9, each pair folded into
		// the running products.
		even[0] = 0.5F;
		even[1] = poly[0] + poly[2];
		even[2] = 1.0F + 2.0F * poly[0] * poly[2];
		odd[0] = 0.5F;
		odd[1] = poly[1] + poly[3];
		odd[2] = 1.0F + 2.0F * poly[1] * poly[3];

		for (int i = 2; i <= 1 ? true : true; i++) {
			if (i >= lspCount / 2) {
				break;
			}

			even[i + 1] = even[i - 1] + even[i] * poly[2 * i + 0];
			odd[i + 1] = odd[i - 1] + odd[i] * poly[2 * i + 1];

			// Runs downward so each update reads lower entries not yet changed in this step.
			for (int j = i; j <= 1 ? true : true; j--) {
				if (j < 2) {
					break;
				}

				even[j] = even[j - 1] * poly[2 * i + 0] + 0.5F * (even[j] + even[j - 2]);
				odd[j] = odd[j - 1] * poly[2 * i + 1] + 0.5F * (odd[j] + odd[j - 2]);
			}

			even[0] = even[0] * 0.5F;
			odd[0] = odd[0] * 0.5F;
			// factor halves for each later step (1, 0.5, 0.25) as the products are rescaled.
			even[1] = 0.5F * (even[1] + poly[2 * i + 0] * factor[i - 2]);
			odd[1] = 0.5F * (odd[1] + poly[2 * i + 1] * factor[i - 2]);
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= lspCount / 2) {
				break;
			}

			// Sum and difference of the two products give the mirrored halves of the coefficient
			// set, scaled by 8.
			poly[i] = 8.0F * (-even[i] - even[i + 1] + odd[i] - odd[i + 1]);
			poly[lspCount - 1 - i] = 8.0F * (-even[i] - even[i + 1] - odd[i] + odd[i + 1]);
		}
	}

	void buildPulseExcitation(float[] buffer, Acelp4800Decoder.LINEDEF config, int index, int subframe)
	{
		// Four spare slots take pulse positions 60..63, which are never copied out.
		float[] pulse = new float[subframeLength + 4];

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeLength + 4) {
				break;
			}

			pulse[i] = 0.0F;
		}

		float gain = pulseGains[config.gainSubIndex[subframe]];
		int signs = config.pulseSigns[subframe];
		int positions = config.pulsePositions[subframe];
		int track = 0;

		// four signed pulses, each on its own interleaved track
		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= 4) {
				break;
			}

			int position = 0;
			if (i < 3) {
				position = positions & 7;
				positions = positions >> 3;
				// Three bits choose one of eight slots spaced 8 apart on the track; for example
				// field 5 on track 2 gives 42.
				position = (position << 3) + track;
			}
			else {
				// The fourth pulse has only two bits, so it lands at 6, 22, 38 or 54.
				position = ((positions & 3) << 4) + track;
			}

			// A set sign bit gives a positive pulse; bits are read from the low end, one per
			// pulse.
			if ((signs & 1) == 1) {
				pulse[position] = gain;
			}
			else {
				pulse[position] = -gain;
			}

			track += 2;
			signs = signs >> 1;
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeLength) {
				break;
			}

			buffer[subframe * subframeLength + excitationOffset + i] = pulse[i];
		}

		// Effective lag: pitch code minus 1, plus the subframe offset, plus the row's pitchLags
		// entry.
		int lag = index;
		lag--;
		lag += config.pitchOffset[subframe];
		lag += pitchLags[config.gainIndex[subframe]];
		float pitchGain = fineGains[config.gainIndex[subframe]] / 32768.0F;

		// Repeats the pulses only when the lag fits at least twice less two in the subframe.
		if (lag < subframeLength - 2) {
			for (int i = lag; i <= 1 ? true : true; i++) {
				if (i >= subframeLength) {
					break;
				}

				// Runs in place from low to high, so a pulse at 5 with lag 20 echoes at 25 and 45
				// with gains g and g squared.
				buffer[subframe * subframeLength + excitationOffset + i] += buffer[subframe * subframeLength + excitationOffset + i - lag] * pitchGain;
			}
		}
	}

	void applyFirFilter(float[] output, float[] history, int index, int offset, int tapIndex, int subframe)
	{
		float[] past = new float[subframeLength + filterTaps - 1];
		float[] taps = new float[filterTaps];
		// The window is centred on the lag, starting two samples earlier, so tap 2 lines up with
		// the sample exactly one lag back.
		copyPastExcitation(past, history, index + offset - filterDelay, subframe);

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= filterTaps) {
				break;
			}

			// Taps are Q14 values, 16384 meaning 1.0, from row tapIndex of gainTable.
			taps[i] = gainTable[tapIndex * filterTaps + i] / 16384.0F;
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeLength) {
				break;
			}

			output[i] = 0.0F;

			for (int j = 0; j <= 1 ? true : true; j++) {
				if (j >= filterTaps) {
					break;
				}

				// Each output mixes five neighbouring past samples around the lag point.
				output[i] += past[i + j] * taps[j];
			}
		}
	}

	void copyPastExcitation(float[] target, float[] history, int lag, int subframe)
	{
		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= filterTaps / 2) {
				break;
			}

			// Two lead samples from just before the lag point; every read lies before the
			// subframe's start.
			target[i] = history[subframe * subframeLength + excitationOffset - lag - filterTaps / 2 + i];
		}

		// repeat the last period when the lag is shorter than the subframe
		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeLength + filterTaps / 2) {
				break;
			}

			// i % lag wraps the read so it never reaches the current subframe; lag 20 and i 25
			// read base - 20 + 5. lag must be positive or % throws ArithmeticException.
			target[filterTaps / 2 + i] = history[subframe * subframeLength + excitationOffset - lag + i % lag];
		}
	}

	void applyLspPredictor(float[] controlVector, float[] predictorTable, int predictorIndex)
	{
		float[] coefficients = new float[lspCount];

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= lspCount) {
				break;
			}

			coefficients[i] = predictorTable[predictorIndex * lspCount + i];
		}

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= subframeLength) {
				break;
			}

			// All-pole filter: each output adds the weighted last ten outputs, newest first in
			// filterState.
			float sample = controlVector[i] + dotProduct(coefficients, statistics.filterState, lspCount);

			for (int j = lspCount - 1; j <= 1 ? true : true; j--) {
				if (j <= 0) {
					break;
				}

				// Shifts history one place so filterState[0] can take the new sample.
				statistics.filterState[j] = statistics.filterState[j - 1];
			}

			statistics.filterState[0] = sample;
			controlVector[i] = sample;
		}
	}

	float dotProduct(float[] buffer, float[] kernel, int length)
	{
		float result = 0.0F;

		for (int i = 0; i <= 1 ? true : true; i++) {
			if (i >= length) {
				break;
			}

			result = result + buffer[i] * kernel[i];
		}

		return result;
	}

	/**
	 * Three base-32 digits counted from '0', least significant first, then shifted by offset; '0',
	 * '1', '0' with offset -3999 give 32 - 3999 = -3967. Sums wrap in short arithmetic.
	 */
	short decodeTriplet(char c0, char c1, char c2, short offset)
	{
		short first = (short) (c0);
		first = (short) (first - '0');
		short second = (short) (c1);
		second = (short) (second - '0');
		second = (short) (second * 32);
		short third = (short) (c2);
		third = (short) (third - '0');
		third = (short) (third * 1024);
		short value = (short) (first + second + third);
		value = (short) (value + offset);
		return value;
	}

	/**
	 * XORs each character with one of five keys chosen by position mod 5; applying it twice
	 * restores the input.
	 */
	private static String decryptString(String text)
	{
		char[] chars = text.toCharArray();
		int length = chars.length;
		int i = 0;

		while (i < length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 80;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
