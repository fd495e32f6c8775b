package com.quavivex.utils;

import com.badlogic.gdx.utils.IntSet;

public class WeightedSampler {

	/**
	 *  Samples from unnormalized weighted distribution using linear search
	 *  Accepts external Randomness provider (RNG)
	 *  
	 *  Example usages:
	 *  
	 *  1. uniform
	 *  	
	 *  	int[] weights = new int[]{1, 1, 1}
	 *  	wSampler.sample(weights, N, rGen); 
	 *  
	 *  2. weighted
	 *      
	 *      int[] weights = new int[]{1, 2, 3}   
	 *      wSampler.sample(weights, N, rGen);
	 *  	
	 */
	
    /**
     *  Builds the partial sums of the given weights into an internal buffer:
     *  	w_i = w_1 + w_2 + ... + w_i
     *
     * @param N  the number of elements in weights array that will used during sampling
     *           this allows to avoid temporal allocation for weights slice
     * @return  the chosen index
     */
	public int sample(int[] weights, int N, Randomness rGen) {
		// No weights to choose from, so index 0 is returned without drawing.
		if (N <= 0) {
			return 0; //degenerate
		}
		
		ensureCapacity(N);
		
		// reuse the partial sums buffer
		for (int i=0; i<N; ++i) {
			if (0 == i) {
				weighSums[i] = weights[i];
			}
			else {
				weighSums[i] = weighSums[i-1] + weights[i];				
			}
		}
		
		// Requires getRandomInt to return a value in [0, maxValue). For weights {1,2,3} the sums
		// are {1,3,6}, so r=0 gives 0, r=1..2 gives 1 and r=3..5 gives 2. A zero weight is never
		// picked.
		int r = rGen.getRandomInt(weighSums[N-1]);
		
		for (int i=0; i<N; ++i) {
			if (r < weighSums[i]) {
				return i;
			}
		}
		
		throw new AssertionError();
	}
	
	/**
	 *  Picks m distinct indices out of the first N, each weighted by its weight
	 */
	public int[] sampleN(int[] weights, int N, int m, Randomness rGen) {
		
		int[] mIndices = new int[m];
		
		// This shared set is reset on each call and holds the indices that have not been picked
		// yet.
		index.clear();
		int  wsum = 0;
				
		for (int i=0; i<N; ++i) {
			index.add(i);
			wsum += weights[i];
		}
		
		for (int i=0; i<m; ++i) {
			int r = rGen.getRandomInt(wsum);
			int rollsum = 0;
			for(int k=0; k<N; ++k) {
				// Picked indices add nothing, so the running sum covers only the remaining ones.
				if (index.contains(k)) {
					rollsum += weights[k];
				}
			
				if (r < rollsum) {
					index.remove(k);
					mIndices[i] = k;
					
					// Later draws range only over the weight that is left, which keeps the picks
					// distinct.
					wsum -= weights[k];
					
					break;
				}
			}
		}
			
		return mIndices;
	}			
		
	/*---------------
	*  IMPLEMENTATION
	*---------------*/
	
	private IntSet index = new IntSet();
	private int[] weighSums = new int[10];
	
	private void ensureCapacity(int N) {
		if (weighSums.length < N) {
			weighSums = new int[N];
		}
	}
	
	/**
	 *  By this one you can get rid of dependency to some particular RNG
	 */
	public interface Randomness {
		int getRandomInt(int maxValue);
	}
}
