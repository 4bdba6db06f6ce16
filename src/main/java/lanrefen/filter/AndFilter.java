package lanrefen.filter;

/**
 * This is a special {@link FilterInterface} that allows different filters 
 * to be used together in an <i>and</i> operation: each filter is applied,
 * in order, to the output of the previous one.
 */
public class AndFilter implements FilterInterface {

	/**
	 * The list of {@link FilterInterface}s to use for the filtering operation.
	 */
	private FilterInterface[] filtersList;

	/**
	 * Creates a new AndFilter with the specified filters to use as 
	 * the parameters list.
	 * 
	 * @see #setFilters(FilterInterface...)
	 */
	public AndFilter(final FilterInterface... filters) {
		setFilters(filters);
	}

	/**
	 * Sets the filters list to use in the filtering algorithm.
	 * The filters provided must be a non null array containing at 
	 * least one filter.
	 * 
	 * @throws NullPointerException if filters is equals to null
	 * 
	 * @throws IllegalArgumentException if filters.lenght == 0
	 */
	public void setFilters(final FilterInterface... filters) {
		if(filters == null) {
			throw new NullPointerException("filtersList can't be null!");	
		}
		if(filters.length == 0) {
			throw new IllegalArgumentException("there must be at least one filter!");	
		}
		// The caller's array is kept, not copied, so later changes to its elements alter this
		// chain.
		filtersList = filters;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String applyFilter(String input) {
		// Order matters: each filter receives the previous filter's output, and the first receives
		// the raw input.
		for(FilterInterface filter: filtersList) {
			input = filter.applyFilter(input);
		}
		return input;
	}

}
