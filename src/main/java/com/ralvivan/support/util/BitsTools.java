/*
 * Bit-level helpers that read single bits and bit ranges from bytes, ints and longs, build masks
 * and fill ranges, check that a wider value fits in 8 or 16 bits before narrowing it, and render
 * bytes as binary text. BitsMapper puts named fields over a 64-bit value: a builder records an
 * inclusive bit range for each enum constant, and the finished mapper reads and writes those
 * fields in one held long. Ranges on the plain helpers are half-open [idx0, idx1), while
 * BitsMapper ranges include both ends.
 */
package com.ralvivan.support.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class BitsTools {

	/**
	 * Entry point for defining a BitsMapper: add fields to the builder, then call toBitsMapper.
	 */
	static <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> newBitsMapperBuilder() {
		return new BitsMapper.BitsMapperBuilder<T>();
	}


	/**
	 * Each byte is masked to 0..255 and left-padded with zeros to eight digits; flag goes only
	 * between bytes, pre in front and end after. For {5, -1} with flag " " the body is 00000101
	 * 11111111.
	 */
	static String getStringFromSimple(byte[] datas, String pre, String flag, String end) {
		StringBuilder sb = new StringBuilder();
		if (pre != null)
			sb.append(pre);
		String str = null;
		for (int i = 0; i < datas.length; i++) {
			str = Integer.toBinaryString(datas[i] & 0xff);
			for (int j = 0; j < 8 - str.length(); j++) {
				sb.append("0");
			}
			sb.append(str);
			if (i != datas.length - 1 && flag != null) {
				sb.append(flag);
			}
		}
		sb.append(end);
		return sb.toString();
	}

	static boolean bitOf(long value, int idx) {

		if (idx < 0 || idx > 63)
			throw new IllegalArgumentException();

		// The shift is arithmetic, so idx 63 reads the sign bit: bitOf(-1L, 63) is true.
		return ((value >> idx) & 1l) == 1;
	}

	static boolean bitOf(int value, int idx) {

		if (idx < 0 || idx > 31)
			throw new IllegalArgumentException();

		return ((value >> idx) & 1) == 1;
	}

	/**
	 * 取得一个字节间连续的范围内从1bit到8bit的范围。[idx0,idx1)
	 *
	 * @param idx0  由0開始
	 * @param idx1  由0開始,如从0到8,则一共为8个bit
	 */
	static byte bitsOf(byte value, int idx0, int idx1) {

		if (idx0 < 0 || idx0 > 7)
			throw new IllegalArgumentException();

		if (idx1 < 0 || idx1 > 8)
			throw new IllegalArgumentException();

		if (idx0 > idx1)
			throw new IllegalArgumentException();

		// The byte is sign-extended to int before the shift, but the mask of idx1 - idx0 low bits
		// drops the extended bits. Example: 0xB4 with [2,5) shifts to 0b101101 and keeps 0b101 =
		// 5; equal indexes give 0, and [0,8) uses a mask of -1 and returns the value unchanged.
		return (byte) ((value >> idx0) & (bitsMaskOfByte(0, idx1 - idx0)));
	}


	/**
	 * 取得一个整型间连续的范围内从1bit到32bit的范围。[idx0,idx1)
	 *
	 * @param idx0  由0開始
	 * @param idx1  由0開始,如从0到31,则一共为31个bit
	 */
	static int bitsOf(int value, int idx0, int idx1) {

		if (idx0 < 0 || idx0 > 31)
			throw new IllegalArgumentException();

		if (idx1 < 0 || idx1 > 32)
			throw new IllegalArgumentException();

		if (idx0 > idx1)
			throw new IllegalArgumentException();

		// Same as the byte form on 32 bits: 0xABCD with [4,12) gives 0xBC, and [0,32) uses an
		// all-ones mask so the value comes back as is.
		return ((value >> idx0) & (bitsMaskOfInt(0, idx1 - idx0)));
	}

	/**
	 * 将一个byte数值在指定的范围内填充为1或0。[idx0,idx1)
	 *
	 * @param value 目标字节数
	 * @param idx0  由0開始
	 * @param idx1  由0開始,如从0到8,则一共为8个bit
	 * @param is1   true:填为1  false:填为0
	 */
	static byte fill(byte value, int idx0, int idx1, boolean is1) {

		if (idx0 < 0 || idx0 > 7)
			throw new IllegalArgumentException();

		if (idx1 < 0 || idx1 > 8)
			throw new IllegalArgumentException();

		if (idx0 > idx1)
			throw new IllegalArgumentException();

		// OR with the mask sets the bits in [idx0, idx1) and AND with its complement clears them.
		// Example: 0 with [2,4) and is1 gives 0b1100 = 12.
		byte mask = bitsMaskOfByte(idx0, idx1);

		if (is1)
			return (byte) (value | mask);
		else
			return (byte) (value & ~mask);
	}

	/**
	 * 构造一个指定范围是1，其它范围是0的<b>byte</b>类型bit位序列。[idx0,idx1)
	 *
	 * @param idx0 由0開始
	 * @param idx1 由0開始,如从0到8,则一共为8个bit
	 */
	static byte bitsMaskOfByte(int idx0, int idx1) {
		byte mask;

		if (idx0 < 0 || idx0 > 7)
			throw new IllegalArgumentException();

		if (idx1 < 0 || idx1 > 8)
			throw new IllegalArgumentException();

		if (idx0 > idx1)
			throw new IllegalArgumentException();

		mask = 0;
		for (int i = idx0; i < idx1; i++) {
			// The compound assignment narrows back to byte, so a range that includes bit 7 makes
			// the mask negative: [2,5) gives 0b11100 = 28 and [0,8) gives -1.
			mask |= 1 << i;
		}
		return mask;
	}

	/**
	 * 构造一个指定范围是1，其它范围是0的<b>int</b>类型bit位序列。[idx0,idx1)
	 *
	 * @param idx0 由0開始
	 * @param idx1 由0開始,如从0到32,则一共为32个bit
	 */
	static int bitsMaskOfInt(int idx0, int idx1) {
		int mask;

		if (idx0 < 0 || idx0 > 31)
			throw new IllegalArgumentException();

		if (idx1 < 0 || idx1 > 32)
			throw new IllegalArgumentException();

		if (idx0 > idx1)
			throw new IllegalArgumentException();

		mask = 0;
		for (int i = idx0; i < idx1; i++) {
			// 1 << 31 is Integer.MIN_VALUE, so [0,32) yields -1; an empty range yields 0.
			mask |= 1 << i;
		}
		return mask;
	}

	/**
	 * 检查一个 <b>char</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的char未经取值范围过滤的原始值
	 * @return 符合byte范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static byte byteBitsOnlyOf(char data) {
		if (!isOnlyByteBits(data))
			throw new IllegalArgumentException();
		return (byte) data;
	}

	/**
	 * 检查一个 <b>short</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的short未经取值范围过滤的原始值
	 * @return 符合byte范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static byte byteBitsOnlyOf(short data) {
		if (!isOnlyByteBits(data))
			throw new IllegalArgumentException();
		return (byte) data;
	}

	/**
	 * 检查一个 <b>int</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的int未经取值范围过滤的原始值
	 * @return 符合byte范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static byte byteBitsOnlyOf(int data) {
		// Only 0..255 pass; the cast then keeps the bit pattern, so 200 comes back as (byte) -56,
		// while 256 or any negative int throws.
		if (!isOnlyByteBits(data))
			throw new IllegalArgumentException();
		return (byte) data;
	}

	/**
	 * 检查一个 <b>long</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的long未经取值范围过滤的原始值
	 * @return 符合byte范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static byte byteBitsOnlyOf(long data) {
		if (!isOnlyByteBits(data))
			throw new IllegalArgumentException();
		return (byte) data;
	}

	/**
	 * 检查一个 <b>byte</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的byte未经取值范围过滤的原始值
	 * @return 符合short范围的拷贝数值（按无符号扩展）
	 * @throws IllegalArgumentException
	 */
	static short shortBitsOnlyOf(byte data) {
		if (!isOnlyShortBits(data))
			throw new IllegalArgumentException();
		// The byte is read as unsigned, so -1 becomes 255.
		return (short) (data & 0xff);
	}

	/**
	 * 检查一个 <b>char</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的char未经取值范围过滤的原始值
	 * @return 符合short范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static short shortBitsOnlyOf(char data) {
		if (!isOnlyShortBits(data))
			throw new IllegalArgumentException();
		return (short) (data & 0xffff);
	}

	/**
	 * 检查一个 <b>short</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的short未经取值范围过滤的原始值
	 * @return 符合short范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static short shortBitsOnlyOf(short data) {
		if (!isOnlyShortBits(data))
			throw new IllegalArgumentException();
		return (short) (data & 0xffff);
	}

	/**
	 * 检查一个 <b>int</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的int未经取值范围过滤的原始值
	 * @return 符合short范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static short shortBitsOnlyOf(int data) {
		if (!isOnlyShortBits(data))
			throw new IllegalArgumentException();
		return (short) (data);
	}

	/**
	 * 检查一个 <b>long</b> 是否越bit超范围了，会抛出异常
	 *
	 * @param data 需要取值的long未经取值范围过滤的原始值
	 * @return 符合short范围的拷贝数值
	 * @throws IllegalArgumentException
	 */
	static short shortBitsOnlyOf(long data) {
		if (!isOnlyShortBits(data))
			throw new IllegalArgumentException();
		return (short) (data);
	}

	/**
	 * 拷贝一份 <b>byte</b> 的值
	 *
	 * @param data 需要取值的byte原始值
	 * @return 符合byte范围的拷贝数值
	 */
	static byte byteBitsOnlyOf(byte data) {
		return (byte) data;
	}

	/**
	 * 判断一个 <b>byte</b> 是否越bit超范围了
	 * <p>
	 * 永远返回<b>true</b>，因为任何值都是符合byte的值
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyByteBits(byte data) {
		return true;
	}

	/**
	 * 判断一个 <b>char</b> 是否越bit超范围了
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyByteBits(char data) {
		return (data & (~0xff)) == 0;
	}

	/**
	 * 判断一个 <b>short</b> 是否越bit超范围了
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyByteBits(short data) {
		// The short is sign-extended before the AND, so any negative short sets bits above bit 7
		// and fails, just as values above 255 do.
		return (data & (~0xff)) == 0;
	}

	/**
	 * 判断一个 <b>int</b> 是否越bit超范围了
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyByteBits(int data) {
		return (data & (~0xff)) == 0;
	}

	/**
	 * 判断一个 <b>long</b> 是否越bit超范围了
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyByteBits(long data) {
		return (data & (~0xffl)) == 0;
	}


	/**
	 * 判断一个 <b>byte</b> 是否越bit超范围了
	 * <p>
	 * 永远返回<b>true</b>，因为任何byte值都是符合short的值
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyShortBits(byte data) {
		return true;
	}

	/**
	 * 判断一个 <b>char</b> 是否越bit超范围了
	 * <p>
	 * 永远返回<b>true</b>，因为任何char值都是符合short位宽的值
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyShortBits(char data) {
		return true;
	}

	/**
	 * 判断一个 <b>short</b> 是否越bit超范围了
	 * <p>
	 * 永远返回<b>true</b>
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyShortBits(short data) {
		return true;
	}

	/**
	 * 判断一个 <b>int</b> 是否越bit超范围了
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyShortBits(int data) {
		// Only 0..0xFFFF pass; a negative int has high bits set and fails, so -1 throws while
		// 0xFFFF passes and narrows to (short) -1.
		return (data & (~0xffff)) == 0;
	}

	/**
	 * 判断一个 <b>long</b> 是否越bit超范围了
	 *
	 * @return <b>false</b>:越范围了  <b>true</b>:未越范围
	 */
	static boolean isOnlyShortBits(long data) {
		return (data & (~0xffffl)) == 0;
	}


	/**
	 * 合并h,l值到一个short的bits值。
	 *
	 * @param h 高地址字节
	 * @param l 低地址字节
	 */
	static short shortBitsOfH2L(byte h, byte l) {
		// Each byte is masked to 0..255 first so a negative low byte cannot spread ones over the
		// high byte; h 0x01 and l 0xFF give 0x01FF.
		return (short) (((h & 0xFF) << 8) | (l & 0xFF));
	}


	/**
	 * Holds one long and a set of named, inclusive bit ranges over it; maps finds a field by its
	 * enum constant, while array keeps definition order for toString.
	 */
	private static class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {


		private HashMap<TOfMapper, BitsMapper.BitsMap<TOfMapper>> maps = new HashMap<>();
		private ArrayList<BitsMapper.BitsMap<TOfMapper>> array = new ArrayList<>();
		/**
		 * The value every field read and write acts on; it starts at 0, is replaced by map and is
		 * changed field by field by put.
		 */
		private long mappedValue = 0;

		/**
		 * Copies the entries into this mapper's own list and map, so later builder calls do not
		 * change it; the BitsMap objects themselves are shared.
		 */
		private BitsMapper(ArrayList<BitsMapper.BitsMap<TOfMapper>> array, Map<TOfMapper, BitsMapper.BitsMap<TOfMapper>> maps) {
			this.array.addAll(array);
			this.maps.putAll(maps);
		}

		BitsMapper<TOfMapper> map(long datas) {
			mappedValue = datas;
			return this;
		}

		long longOf(TOfMapper key) {
			BitsMap<TOfMapper> map = this.maps.get(key);
			if (null == map)
				throw new IllegalArgumentException();


			int length = map.includeAbsoluteLatest - map.includeAbsoluteStart + 1;
			if (length > 64)
				throw new IllegalArgumentException();

			long mask = 0;
			for (int i = map.includeAbsoluteStart; i <= map.includeAbsoluteLatest; i++)
				mask |= 1l << i;

			// A mask over start..latest inclusive picks the field, and the unsigned shift moves it
			// down to bit 0 without sign extension: with [4,7] and value 0xAB the mask is 0xF0,
			// giving 0xA.
			return (mask & mappedValue) >>> map.includeAbsoluteStart;
		}


		short shortOf(TOfMapper key) {
			BitsMap<TOfMapper> map = this.maps.get(key);
			if (null == map)
				throw new IllegalArgumentException();

			int length = map.includeAbsoluteLatest - map.includeAbsoluteStart + 1;
			if (length > 16)
				throw new IllegalArgumentException();

			// The width check keeps the field within 16 bits before the cast, but a full 16-bit
			// field with its top bit set comes back negative; intOf behaves the same way at 32
			// bits.
			return (short) longOf(key);
		}

		int intOf(TOfMapper key) {
			BitsMap<TOfMapper> map = this.maps.get(key);
			if (null == map)
				throw new IllegalArgumentException();

			int length = map.includeAbsoluteLatest - map.includeAbsoluteStart + 1;
			if (length > 32)
				throw new IllegalArgumentException();

			return (int) longOf(key);
		}


		boolean booleanOf(TOfMapper key) {
			BitsMap<TOfMapper> map = this.maps.get(key);
			if (null == map)
				throw new IllegalArgumentException();

			// Only single-bit fields are accepted, so longOf returns 0 or 1 here.
			if (map.includeAbsoluteStart != map.includeAbsoluteLatest)
				throw new IllegalArgumentException();


			return 1 == longOf(key);
		}

		long valueAsLong() {
			return mappedValue;
		}

		int valueAsInt() {
			return (int) mappedValue;
		}

		BitsMapper<TOfMapper> put(TOfMapper key, long valueOrg) {
			BitsMap<TOfMapper> itemToPut = maps.get(key);
			if (null == itemToPut)
				throw new IllegalArgumentException();

			long length = itemToPut.includeAbsoluteLatest - itemToPut.includeAbsoluteStart + 1;
			long maskFrom0 = 0;
			// maskFrom0 has length low bits set; a value with any bit outside it, which includes
			// every negative value unless the field is 64 bits wide, is rejected with a message
			// showing the stray bits.
			for (int i = 0; i < length; i++)
				maskFrom0 |= 1l << i;
			if (0 == (valueOrg & (~maskFrom0))) {
				// Clears the field in place and then ORs in the shifted value: field [4,7], value
				// 3 and held 0xFF become 0x0F and then 0x3F, with all other bits untouched.
				long afterMaskMapped = this.mappedValue & (~(maskFrom0 << itemToPut.includeAbsoluteStart));
				this.mappedValue = afterMaskMapped | ((valueOrg & maskFrom0) << itemToPut.includeAbsoluteStart);
			} else
				throw new IllegalArgumentException("TOfMapper:" + key + " putValueOrg:" + Long.toHexString(valueOrg)
						+ " maskFrom0:" + Long.toHexString(maskFrom0) + " (putValueOrg&(~maskFrom0)):" + Long.toHexString((valueOrg & (~maskFrom0))) + "");
			return this;
		}

		@Override
		protected BitsMapper<TOfMapper> clone() {
			// Builds a new mapper with the same field ranges but a held value of 0, since the
			// constructor does not copy mappedValue.
			return new BitsMapper<TOfMapper>(this.array, this.maps);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("BitsMapper:").append(BytesTools.hexStringAsXXXX(this.valueAsLong()));
			BitsMap<TOfMapper> item;
			sb.append("[");
			// Walks array so fields print in the order they were defined, each with its range and
			// its current value.
			for (int i = 0; i < array.size(); i++) {
				item = array.get(i);
				sb.append(item.element.name()).append("[")
						.append(item.includeAbsoluteStart).append(",").append(item.includeAbsoluteLatest).append("]:")
						.append(BytesTools.hexStringAsXXXX(this.longOf(item.element)))
						.append("  ");
			}
			sb.append("]");
			return sb.toString();
		}

		private static class BitsMap<TOfMap extends Enum<TOfMap>> {
			TOfMap element;
			int includeAbsoluteStart;
			int includeAbsoluteLatest;

			/**
			 *
			 * @param element 元素
			 * @param includeAbsoluteStart 由0开始（范围：0~63）的最小bit
			 * @param includeAbsoluteLatest 由0开始（范围：0~63）的包含的最大bit
			 */
			BitsMap(TOfMap element, int includeAbsoluteStart, int includeAbsoluteLatest) {
				// Rejects a null element and any range outside 0..63 or with start after latest; a
				// one-bit field has start equal to latest.
				if (null == element)
					throw new IllegalArgumentException();
				if (includeAbsoluteStart < 0)
					throw new IllegalArgumentException();
				if (includeAbsoluteStart > includeAbsoluteLatest)
					throw new IllegalArgumentException();
				if (includeAbsoluteLatest >= 64)
					throw new IllegalArgumentException();
				{
					this.element = element;
					this.includeAbsoluteStart = includeAbsoluteStart;
					this.includeAbsoluteLatest = includeAbsoluteLatest;
				}
			}
		}


		static class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {


			private HashMap<TOfBuilder, BitsMapper.BitsMap<TOfBuilder>> maps = new HashMap<>();
			private ArrayList<BitsMapper.BitsMap<TOfBuilder>> array = new ArrayList<>();

			private BitsMapperBuilder() {
			}

			BitsMapperBuilder<TOfBuilder> elementIncludingAllOnAbsoluteIndexFrom0(TOfBuilder object, int idx0, int idx1) {
				BitsMap<TOfBuilder> item = new BitsMap<TOfBuilder>(object, idx0, idx1);
				// Both indexes are taken as given and both are included. Defining the same element
				// twice leaves both entries in array but only the later one in maps, so reads use
				// the later range while toString prints both.
				this.maps.put(object, item);
				this.array.add(item);
				return this;
			}

			BitsMapperBuilder<TOfBuilder> elementIncludingAllOnAbsoluteIndexFrom1(TOfBuilder object, int idx0, int idx1) {
				// Indexes count from 1, so (1, 8) becomes bits 0..7 inclusive; an index of 0 turns
				// into -1 and is rejected by BitsMap.
				BitsMap<TOfBuilder> item = new BitsMap<TOfBuilder>(object, idx0 - 1, idx1 - 1);
				this.maps.put(object, item);
				this.array.add(item);
				return this;
			}

			BitsMapper<TOfBuilder> toBitsMapper() {
				// Each mapper gets its own list and map of the current definitions and its own
				// held value starting at 0, so one builder can produce several mappers.
				return new BitsMapper<TOfBuilder>(this.array, this.maps);
			}
		}


	}


}
