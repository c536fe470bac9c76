package barcode.multi;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This class attempts to find groups of three finder patterns, one group per QR Code, in an image.
 * Finder patterns are the square markers at three corners of a QR Code.
 */
public final class MultiFinderPatternFinder extends FinderPatternFinder {


  public static final float MAX_ANGLE_SCORE = 180.0f;
  public static final float MIN_ANGLE_SCORE = 9.0f;
  public static final float MAX_SIZE_RATIO_DIFF = 0.05f; // 5%
  public static final float MAX_SIZE_ABS_DIFF = 0.5f; //0.5
  public static final FinderPatternInfo[] EMPTY_RESULT_ARRAY = new FinderPatternInfo[0];
  /**
   * <p>Creates a finder that will search the image for finder patterns.</p>
   *
   */
  public MultiFinderPatternFinder(BitMatrix image) {
    super(image);
  }
  
  public MultiFinderPatternFinder(BitMatrix image, ResultPointCallback resultPointCallback) {
    super(image, resultPointCallback);
  }

  /**
   * Scans every iSkip-th row with a five-state black/white run counter, then groups the collected
   * centers into triplets; each returned entry is already ordered by orderBestPatterns.
   */
  public FinderPatternInfo[] findMultiDetections(Map<DecodeHintType,?> hints) throws NotFoundException {
    boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
    BitMatrix image = getImage();
    int maxI = image.getHeight();
    int maxJ = image.getWidth();
    // Rows between scan lines; 3 when trying harder or when the image is small
    // For 1000 rows this is 3000 / 388, which integer division makes 7; any image under 388 rows
    // gives less than 3 and is raised to 3.
    int iSkip = (3 * maxI) / (4 * MAX_MODULES);
    if (iSkip < MIN_SKIP || tryHarder) {
      iSkip = MIN_SKIP;
    }
    int[] stateCount = new int[5];
    // The first scanned row is iSkip - 1, for example row 6 when iSkip is 7.
    for (int i = iSkip - 1; i < maxI; i += iSkip) {
      doClearCounts(stateCount); // clear current state counts to account for new search
      int currentState = 0;
      for (int j = 0; j < maxJ; j++) {
        if (image.get(j, i)) {
          // Black pixel
          if ((currentState & 1) == 1) { // Counting white pixels
            currentState++;
          }
          stateCount[currentState]++;
        } else { // White pixel
          if ((currentState & 1) == 0) { // Counting black pixels
            if (currentState == 4) { // A winner?
              if (foundPatternCross(stateCount)) { // Yes
                if (handlePossibleCenter(stateCount, i, j)) {
                  doClearCounts(stateCount);
                  currentState = 0;
                }else {
                  doShiftCounts2(stateCount);
                  currentState = 3;
                }
              } else { // No, shift counts back by two
                doShiftCounts2(stateCount);
                currentState = 3;
              }
            } else {
              stateCount[++currentState]++;
            }
          } else { // Counting white pixels
            stateCount[currentState]++;
          }
        }
      }
      // A run that ends at the right edge is checked too, with maxJ as its end column.
      if (foundPatternCross(stateCount)) { // Yes
        handlePossibleCenter(stateCount, i, maxJ);
      }
    }
    FinderPattern[][] patterns = selectTriplets();
    List<FinderPatternInfo> results = new ArrayList<>();
    for (FinderPattern[] pattern : patterns) {
      ResultPoint.orderBestPatterns(pattern);
      FinderPatternInfo fpi = new FinderPatternInfo(pattern);
      results.add(fpi);
    }

    if (results.isEmpty()) {
      return EMPTY_RESULT_ARRAY;
    } else {
      return results.toArray(new FinderPatternInfo[results.size()]);
    }
  }

  /**
   * Throws with fewer than three candidates; exactly three are returned as one triplet without the
   * size, side or angle checks.
   */
  public final FinderPattern[][] selectTriplets() throws NotFoundException {
      List<FinderPattern> possibleCenters = getPossibleCenters();
      int size = possibleCenters.size();
      if (size < 3) {
        // Couldn't find enough finder patterns
        throw NotFoundException.getNotFoundInstance();
      }
      if (size == 3){
    	  return  new FinderPattern[][] { new FinderPattern[] {
    		      possibleCenters.get(0),
    		      possibleCenters.get(1),
    		      possibleCenters.get(2)
    		    }} ;
  	  }
      // Largest module size first, so patterns of similar size sit next to each other
      Collections.sort(possibleCenters, new ModuleSizeComparator());

      List<FinderPattern[]> results = new ArrayList<>();
      // Each triple is taken once as i < j < k in descending module size, and a pattern may appear
      // in several accepted triplets.
      for (int i = 0;i < size-2;i++){
    	  FinderPattern br = possibleCenters.get(i);
    	  if (br==null){
    		  continue;
    	  }
    	  for (int j = i+1; j < size-1; j++){
    		  FinderPattern tl = possibleCenters.get(j);
    		  if (tl==null){
    			  continue;
    		  }
    		  /*
  	           * tl vs br vsize check
  	           */
  	          float vmodsize_tlbr = br.getEstimatedModuleSize() - tl.getEstimatedModuleSize();
  	          float vratio_tlbr = vmodsize_tlbr
  	              / Math.min(br.getEstimatedModuleSize(), tl.getEstimatedModuleSize());
  	          // Rejects only when the absolute gap exceeds 0.5 and the ratio reaches 5%: 10
  	          // against 9.4 stops, 10 against 9.6 continues. Because of the sort, later entries
  	          // differ more, so the loop can end here.
  	          if (Math.abs(br.getEstimatedModuleSize() - tl.getEstimatedModuleSize()) > MAX_SIZE_ABS_DIFF
  	                  && (vratio_tlbr >= MAX_SIZE_RATIO_DIFF)) {
  	            break; // from tl-br vsize loop
  	          }
  	          for (int k = j+1; k < size; k++){
  	        	FinderPattern bl = possibleCenters.get(k);
	        	if (bl==null){
	      			  continue;
	      		  }
  	        	
  	        	/*
   		           * tl vs bl vsize check
   		           */
   		          float vmodsize_tlbl = tl.getEstimatedModuleSize() - bl.getEstimatedModuleSize();
   		          float vratio_tlbl = vmodsize_tlbl
   		              / Math.min(tl.getEstimatedModuleSize(), bl.getEstimatedModuleSize());
   		          // The same test between tl and bl; a break here ends the k loop for this tl.
   		          if (Math.abs(bl.getEstimatedModuleSize() - tl.getEstimatedModuleSize()) > MAX_SIZE_ABS_DIFF
   		                  && (vratio_tlbl >= MAX_SIZE_RATIO_DIFF)) {
   		            break; // from tl-bl vsize loop
   		          }
  	        	
	        	FinderPattern[] center = {br,tl,bl};
	        	// Reorders center in place, so the array stored in results is the ordered one.
	        	ResultPoint.orderBestPatterns(center);
	        	FinderPatternInfo fpi = new FinderPatternInfo(center);
	        	float tlblDistance=ResultPoint.distance(fpi.getTopLeft(), fpi.getBottomLeft());
	        	float trblDistance=ResultPoint.distance(fpi.getTopRight(),fpi.getBottomLeft());
	        	float tltrDistance=ResultPoint.distance(fpi.getTopLeft(),fpi.getTopRight());
	        	
	        	// For example, sides of 40 and 40 with br.getEstimatedModuleSize() of 2 give 80 / 4 = 20, which lies
	        	// between 9 and 180.
	        	float angleScore = (tlblDistance + tltrDistance)
		  	            / (br.getEstimatedModuleSize() * 2);
	        			  	    
	        	// First check: the two side lengths must fit the module size
		  	    	    if (angleScore > MAX_ANGLE_SCORE || angleScore < MIN_ANGLE_SCORE) {
		  	    	      continue;
		  	    	    }
		  	    	    
		  	    	    // The two sides must agree within 10% of the shorter one.
		  	    	    float vratio = (tlblDistance - tltrDistance)	/ Math.min(tlblDistance, tltrDistance);
		  	    	    if ( (Math.abs(vratio) >= 0.1f)) {
		  	    	         continue;
		  	    	            }
		  	    	    
		  	    	    // Second check: right-triangle check
		  	    	    float hypotenuse= (float) Math.sqrt(tlblDistance*tlblDistance+tltrDistance*tltrDistance);
		  	    	    vratio = (trblDistance - hypotenuse)	/ Math.min(trblDistance, hypotenuse);
		  	    	    if ( (Math.abs(vratio) >= 0.1f)) {
		  	                continue;
		  	            }
	  	            results.add(center);
		  	            
  	          }
    		  
    	  }
      }
      // Thrown rather than returning an empty array, so the caller fails the same way as with too
      // few candidates.
      if (results.isEmpty()) {
        throw NotFoundException.getNotFoundInstance();
      } else {
        return results.toArray(new FinderPattern[results.size()][]);
        
      }
    }  

  /**
   * <p>A comparator that orders FinderPatterns by their estimated module size, largest first.</p>
   */
  public static final class ModuleSizeComparator implements Serializable, Comparator<FinderPattern> {
    @Override
    public int compare(FinderPattern center1, FinderPattern center2) {
      // Compares by sign instead of casting the float difference, so a gap such as 0.3 is not
      // truncated to 0; the larger module size sorts first.
      double value = center2.getEstimatedModuleSize() - center1.getEstimatedModuleSize();
      return value < 0.0 ? -1 : value > 0.0 ? 1 : 0;
    }
  }

}
