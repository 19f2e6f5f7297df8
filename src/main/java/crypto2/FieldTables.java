/*
 * Builds and caches, in static fields, the precomputed data of a field-arithmetic engine: three
 * shared seed states, a 448-entry sequence of field elements and a 64-entry point table.
 * initialize() must run first, because the builders copy stateB and stateC, which it sets up in
 * that order. The point-table builder fills one Gray-code-ordered block of 8 entries per outer
 * step from repeatedly doubled points and records each entry's raw Z. It then inverts all the Z
 * values with a single batch inversion and scales each entry's three coordinates by its inverse.
 * Each lazy initializer has its own lock and checks the field both before and after locking.
 */
package crypto2;

import app.StringDecoder;

public class FieldTables {
	

	/**
	 * Set by initPointTable to the block count, the steps per block and the doublings per step
	 * that it passes to buildPointTable.
	 */
	public static int dimA, dimB, dimC;
	
	
	public static PrecomputedPoint[] pointTable;
	

	public static FieldElement[] fieldElements;
	
	public static int[] irreducible;
	
	
	public static CurveParams curveParams;
	
		
	/**
	 * Built in order by initialize(). stateB seeds buildFieldElements and stateC seeds
	 * buildPointTable.
	 */
	public static FieldState stateA = new FieldState();
	public static FieldElement stateB = new FieldElement();
	public static PointAccumulator stateC = new PointAccumulator();
	
	
	public static final int[] modulusWords = 
		new int[] { 1420278541, -595116691, 1916432554, -560775795, 1361693039, 1001465014, -2093622250 }; 
	
	
	/**
	 * Read once without the lock and again under initLock, so setup runs only once.
	 */
	public static Boolean initialized = false;
	
	public static Object initLock = new Object();
	public static Object tableLock = new Object();
	public static Object elementLock = new Object();

	
	/**
	 * Each FieldOps call fills its target from the state before it, so the order A, then B, then C
	 * must hold.
	 */
	public static void initialize() throws FormatException {
		
		if (!initialized) {
			
			synchronized (initLock) {
				
				if (!initialized) {
					
					FieldOps.setup(stateA);
					FieldOps.loadElement(stateB, stateA);
					FieldOps.loadAccumulator(stateC, stateB);
										
					initialized = true;

				}
								
			}
			
		}
		
	}
	
	/**
	 * With 8, 4 and 14 the table has 8 blocks of 1<<3 = 8 entries, 64 in all, and the product is
	 * 8*4*14 = 448, above the floor of 446. If the builder returns null, the field stays null and
	 * a later call retries.
	 */
	public static void initPointTable() throws FormatException {
		
		if (pointTable == null || pointTable.length == 0) {
			
			synchronized (tableLock) {
				
				if (pointTable == null || pointTable.length == 0) {

					dimA = 8;
					dimB = 4;
					dimC = 14;
					
					pointTable = FieldTables.buildPointTable(dimA, dimB, dimC);
				
				}
				
			}
			
		}
		
	}
	
	public static void initFieldElements() throws FormatException {
		
		if (fieldElements == null || fieldElements.length == 0) {
			
			synchronized (elementLock) {
				
				if (fieldElements == null || fieldElements.length == 0) {

					fieldElements = FieldTables.buildFieldElements();
				
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * Returns the cached array if there is one. Otherwise it starts from a copy of stateB, so
	 * initialize() must already have run. Entry 0 is that copy, and entries 1 to 447 each come
	 * from applying the step below to the previous value. elementQ is reused across steps, while
	 * each result entry receives its own copy.
	 */
	public static FieldElement[] buildFieldElements () throws FormatException {
		
		if (fieldElements != null && fieldElements.length != 0) {
			return fieldElements;
		}
		
		FieldElement elementQ = new FieldElement();
		
		FieldOps.copyElement(elementQ, stateB);

		FieldElement[] result = new FieldElement[447+1];
		for (int i = 0; i < result.length; i++) {
			result[i] = new FieldElement();
		}
	
		FieldOps.copyElement(result[0], elementQ);

		// Each entry is the previous one doubled.
		for (int i = 1; i <= result.length-1; i++) {
			
			int[] tempPb = new int[15+1];
			int[] tempPc = new int[15+1];
			int[] tempPa = new int[15+1];
			
			FieldOps.multiply(tempPa, elementQ.x, elementQ.x);
			FieldOps.multiply(tempPb, elementQ.y, elementQ.y);
			FieldOps.add(tempPc, tempPa, tempPb);
			FieldOps.add(elementQ.ta, elementQ.y, elementQ.x);
			FieldOps.multiply(elementQ.tb, elementQ.ta, elementQ.ta);
			FieldOps.subtract(elementQ.ta, elementQ.tb, tempPc);
			FieldOps.subtract(elementQ.tb, tempPb, tempPa);
			FieldOps.multiply(elementQ.x, elementQ.z, elementQ.z);
			FieldOps.add(elementQ.z, elementQ.x, elementQ.x);
			FieldOps.subtract(tempPb, elementQ.z, tempPc);
			FieldOps.multiply(elementQ.z, tempPc, tempPb);
			FieldOps.multiply(elementQ.x, tempPb, elementQ.ta);
			FieldOps.multiply(elementQ.y, tempPc, elementQ.tb);
			
			FieldOps.copyElement(result[i], elementQ);
			
		}
		
		
		return result;
		
		
	}
	
	
	/**
	 * Returns null when any dimension is below 1 or the product is below 446. Operator precedence
	 * matters in the sizes below: shift binds more weakly than subtraction, so dim1<<dim2-1 means
	 * dim1<<(dim2-1), which is 64 for 8, 4, 14.
	 */
	public static PrecomputedPoint[] buildPointTable(int dim1, int dim2, int dim3) throws FormatException {
		
		if (dim1 < 1 || dim2 < 1 || dim3 < 1) {
			return null;
		}
		
		int elementCount = dim1*dim2*dim3;
		
		if (elementCount < 446) {
			return null;
		}
		
		
		PointAccumulator value = new PointAccumulator();
		PointAccumulator valueLong = new PointAccumulator();
		PointPair valueComplex = new PointPair();
		
		int[] tempFp = new int[15+1];
		
		
		if (curveParams == null) {
			FieldTables.initCurveParams();
		}
		
		
		FieldOps.copyAccumulator(value, stateC);
		
		
		PointPair[] raisedPoints = new PointPair[dim2-1];
		for (int i = 0; i < raisedPoints.length; i++) {
			raisedPoints[i] = new PointPair();
		}
				
		int[][] tempFpSquared = new int[dim1<<dim2-1][];
		int[][] tempFpInverted = new int[dim1*(1<<dim2-1)][];
		
		PrecomputedPoint[] constructedTable = new PrecomputedPoint[(dim1*(1<<dim2-1)-1)+1];
		for (int i = 0; i < constructedTable.length; i++) {
			constructedTable[i] = new PrecomputedPoint();
		}
				
		for (int i = 0; i < tempFpInverted.length; i++) {
			
			tempFpInverted[i] = new int[15+1];
			tempFpSquared[i] = new int[15+1];
			
		}
		
		// Two 14-word halves. Which half receives the copy depends on the low bit of quartic[0].
		int[] recoded = new int[28];
		
		
		// ---- PART 1
		
				
		int wordCount = (elementCount/32)+1;
		
		if (wordCount < 14) {
			
			throw new FormatException(StringDecoder.decode(4, "Wmirdm*ecy.gqabvz;"));
			
		}
		
		int[] quartic = new int[wordCount];	
		
		for (int i = 0; i < quartic.length; i++) {
		
			quartic[i] = -1;
			
		}
		
		
		// Every word starts as all ones, and the top word then gets 1<<(elementCount%32) added.
		// For 448, 448%32 is 0 and wordCount is 15, so the top word becomes -1+1 = 0.
		quartic[quartic.length-1] += 1<<(elementCount%32);
		
		
		FieldOps.recode(quartic, quartic.length, 0, curveParams);
		
		// copyOffset and wordOffset are always 0 and 14 in some order, so the copy and the product
		// below never overlap.
		int copyOffset = 14*(1 & quartic[0]);
		int wordOffset = 14*(~quartic[0] & 1);
		
		for (int i = 0; i <= 13; i++) {
		
			recoded[copyOffset+i] = quartic[i]; 
			
		}
		
		
		// multiplyWords writes into the other half. If topBit is positive, that bit is then added
		// into word wordCount-1 of the same half, and the whole 28-word buffer becomes
		// irreducible.
		FieldOps.multiplyWords(recoded, wordOffset, quartic, 14, curveParams.modulus, curveParams.modulusLength, -1);
		
		
		int shiftBy = curveParams.topBit;
		if (shiftBy > 0) {
			recoded[wordOffset+curveParams.wordCount-1] += (1)<<shiftBy;
		}
		
		irreducible = recoded;
		
		
		
		// ---- PART 2
		
		
		
		for (int i = 0; i <= dim1-1; i++) {
			
			for (int j = 0; j <= dim2-1; j++) {
		
				// At j of 0, valueLong restarts from value; after that, value is added in. Each
				// block therefore sums dim2 points spaced dim3 doublings apart.
				if (j > 0) {
					
					FieldOps.toPointPair(valueComplex, value);
					FieldOps.addPoint(valueLong, valueComplex);
			
				} else {
					
					FieldOps.copyAccumulator(valueLong, value);
				
				}
				
				// The last step of the last block stops before doubling, because no later block
				// needs value.
				if (j == dim2-1 && i == dim1-1) {
					break;
				}

				FieldOps.doublePoint(value);
			
				// raisedPoints[j] is captured after the first of the dim3 doublings of step j, and
				// the remaining dim3-1 follow. Only j up to dim2-2 fits, since the array has
				// dim2-1 slots.
				if (j < dim2-1) {
					FieldOps.toPointPair(raisedPoints[j], value);
				}
				
				for (int k = 0; k <= dim3-2; k++) {
					FieldOps.doublePoint(value);
				}
				
			}
			
			// Walk the entries of this block in Gray code order.
			for (int k = 0; ; k++) {
						
				// Trace for dim2 of 4 and i of 0: k of 0, 1, 2 gives gray 0, 1, 3 and index 7, 6,
				// 4. Block i covers indices i*8 to i*8+7 in reversed Gray order.
				int gray = k^k>>>1;
				
				int index = (((i+1)<<dim2-1)-1)^gray;
				
				FieldOps.toPointPair(valueComplex, valueLong);
				FieldOps.copyPoint(constructedTable[index], valueComplex.point);
				// The Z from before scaling is kept for the batch inversion in part 3.
				FieldOps.copy(tempFpInverted[index], valueComplex.z);
				
				if (k >= (1<<dim2-1)-1) {
					break;
				}
				
				// changed is the single bit that differs between this Gray code and the next. The
				// loop finds its position msb, which selects raisedPoints[msb].
				int changed = (k+1)^(k+1)>>>1^gray;
				
				int msb = 0;
							
				while (changed > 1) {
					changed = changed>>>1;
					msb += 1;
				}
				
				// When that bit is set in the current code, addPoint is used. Otherwise the inline
				// sequence combines valueLong with raisedPoints[msb]: it multiplies y−x by yMinusX
				// and x+y by xPlusY, then rebuilds x, y, z, ta and tb.
				if ((gray & 1<<msb) > 0) {
					FieldOps.addPoint(valueLong, raisedPoints[msb]);
				} else {
						
					PointPair multiplierTwo = raisedPoints[msb];
					int[] tempT3 = new int[15+1];
					
					FieldOps.multiply(tempT3, valueLong.z, multiplierTwo.z);
					FieldOps.copy(valueLong.z, tempT3);
					
					PrecomputedPoint inMatrix1Value0 = multiplierTwo.point;
					int[] tempT4 = new int[15+1];
					int[] tempT5 = new int[15+1];
					
					FieldOps.subtract(tempT5, valueLong.y, valueLong.x);
					FieldOps.multiply(tempT4, inMatrix1Value0.yMinusX, tempT5);
					FieldOps.add(tempT5, valueLong.x, valueLong.y);
					FieldOps.multiply(valueLong.y, inMatrix1Value0.xPlusY, tempT5);
					FieldOps.multiply(tempT5, valueLong.tb, valueLong.ta);
					FieldOps.multiply(valueLong.x, inMatrix1Value0.t2d, tempT5);
					FieldOps.add(valueLong.tb, tempT4, valueLong.y);
					FieldOps.subtract(valueLong.ta, valueLong.y, tempT4);
					FieldOps.add(valueLong.y, valueLong.x, valueLong.z);
					FieldOps.subtract(tempT4, valueLong.z, valueLong.x);
					FieldOps.multiply(valueLong.z, tempT4, valueLong.y);
					FieldOps.multiply(valueLong.x, valueLong.y, valueLong.ta);
					FieldOps.multiply(valueLong.y, tempT4, valueLong.tb);
				}
				
			}
			
		}
		
	
		
		// ---- PART 3
		
		
		
		int resultCount = dim1<<dim2-1;
		int[] tempInverse = new int[15+1];
	
		// Batch inversion of the collected Z values.
		if (resultCount != 0) {
			
			if (resultCount == 1) {
				FieldOps.invert(tempFpSquared[0], tempFpInverted[0]);
			} else {
				
				// For i of 1 or more, tempFpSquared[i] holds the product Z[0] through Z[i-1], and
				// slot 0 then gets the product of all of them, so one invert replaces resultCount
				// inversions.
				FieldOps.copy(tempFpSquared[1], tempFpInverted[0]);			
				
					
				for (int i = 1; i <= resultCount-2; i++) {
					
					FieldOps.multiply(tempFpSquared[i+1], tempFpSquared[i], tempFpInverted[i]);
					
				}
				
				FieldOps.multiply(tempFpSquared[0], tempFpSquared[resultCount-1], tempFpInverted[resultCount-1]);
				FieldOps.invert(tempInverse, tempFpSquared[0]);
				
				
				System.arraycopy(tempInverse, 0, tempFpSquared[0], 0, tempInverse.length);
				
					
				// Example with Z values a, b, c: the slots are [1/abc, a, ab]. At i of 2, slot 2
				// becomes ab/abc = 1/c and slot 0 becomes c/abc = 1/ab. At i of 1, slot 1 becomes
				// a/ab = 1/b and slot 0 becomes b/ab = 1/a.
				for (int i = resultCount-1; i >= 1; i--) {
						
					FieldOps.multiply(tempInverse, tempFpSquared[i], tempFpSquared[0]);
					
					System.arraycopy(tempInverse, 0, tempFpSquared[i], 0, tempInverse.length);
					
					
					FieldOps.multiply(tempInverse, tempFpSquared[0], tempFpInverted[i]);

					System.arraycopy(tempInverse, 0, tempFpSquared[0], 0, tempInverse.length);
					
				}
			}
		}
		
		// tempFpSquared[i] now holds the inverse of tempFpInverted[i].
		
		for (int i = 0; i <= resultCount-1; i++) {

			// Each coordinate is multiplied by its entry's inverse Z, reduced, and then copied
			// back, which scales away the Z recorded in part 2.
			FieldOps.multiply(tempFp, constructedTable[i].xPlusY, tempFpSquared[i]);
			
			FieldOps.reduce(tempFp);
			
			System.arraycopy(tempFp, 0, constructedTable[i].xPlusY, 0, tempFp.length);
			
			FieldOps.multiply(tempFp, constructedTable[i].yMinusX, tempFpSquared[i]);
			
			FieldOps.reduce(tempFp);
			
			System.arraycopy(tempFp, 0, constructedTable[i].yMinusX, 0, tempFp.length);
			
			FieldOps.multiply(tempFp, constructedTable[i].t2d, tempFpSquared[i]);
			
			FieldOps.reduce(tempFp);
			
			System.arraycopy(tempFp, 0, constructedTable[i].t2d, 0, tempFp.length);
		
		}
		
		
		// A zero in slot 0, the inverse of Z[0], makes the build throw instead of returning the
		// table.
		int comparison = FieldOps.isZero(tempFpSquared[0]);
		
		
		if (comparison != 0) {
			
			throw new FormatException(StringDecoder.decode(178, "A{{`zs8wuo<u\u007fo0$,m"));
			
		}
		
		
		return constructedTable;
		
		
	}
	
	
	/**
	 * Takes no lock. buildPointTable calls it lazily whenever curveParams is null.
	 */
	public static void initCurveParams() {
		
		if (curveParams == null) {
			curveParams = new CurveParams(14, 30, modulusWords.length, modulusWords);
		}
	
	}


}
