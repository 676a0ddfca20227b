package unnamed;

/**
 * Permite armazenar informacoes sobre um segmento de estrada.
 * 
 */
public final class PathSegment {
	
	
	//-------------------------------------------------------------------------
	// Atributos
	//-------------------------------------------------------------------------
	
	/** Nome do segmento. */
	private String name;
	
	/** Tipo do segmento de estrada. */
	private int type;
	
	/** Chaves de informacoes sobre a estrada. */
	private String[] keys;
	
	/** Valores para as chaves de informacoes sobre a estrada. */
	private String[] values;
	
	/** Comprimento do segmento (comprimento do seu vetor de coordenadas). */
	private int size;
	
	
	//-------------------------------------------------------------------------
	// Constantes
	//-------------------------------------------------------------------------
	
	/** 
	 * Tipo indefinido de segmento de estrada. O valor padrao eh atribuido caso 
	 * o segmento nao possua informacao do seu tipo. 
	 */
	public static final int UNKNOWN = -1;
	
	
	//-------------------------------------------------------------------------
	// Construtores
	//-------------------------------------------------------------------------

	/**
	 * Cria uma nova instancia de <code>PathSegment</code>.
	 */
	public PathSegment() {
	}
	
	/**
	 * Cria uma nova instancia de <code>PathSegment</code>, informando o nome 
	 * e o comprimento do segmento.
	 * 
	 * @param name Nome da via.
	 * @param size Numero de coordenadas da via.
	 */


        public PathSegment(String name, String ref, String onewayStr, int type, int size, String rawCoordinates, String tags, int tagCount, String[] tagKeys, String[] tagValues, double speed) {
		// type starts as UNKNOWN, and keys and values stay null until setData is called.
		this.name = name;
		this.size = size;
		this.type = UNKNOWN;
		this.keys = null;
		this.values = null;		
	}
	
	
	//-------------------------------------------------------------------------
	// Metodos
	//-------------------------------------------------------------------------
			
	/**
	 * Obtem o nome da via.
	 * 
	 * @return o nome da via.
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Obtem o tipo de via.
	 * 
	 * @return o tipo de via.
	 */
	public final int getType() {
		return this.type;
	}

	/**
	 * Obtem uma dada chave de informacao sobre o segmento de estrada.
	 * 
	 * @param idx o indice da chave de informacao.
	 * @return a chave de informacao, ou <code>null</code> se o indice nao 
	 * existir.
	 */
	public final String getKey(int idx) {
		String key;
		// Precondition: setData has supplied a non-null keys array, otherwise keys.length throws
		// NullPointerException. The range check guards only the index.
		if ( idx >= 0 && idx < this.keys.length ) {
			key = this.keys[idx];
		} else {
			key = null;
		}
		return key;
	}
	
	/**
	 * Obtem o valor para uma dada chave de informacao sobre o segmento de 
	 * estrada.
	 * 
	 * @param idx o indice do valor.
	 * @return o valor da entrada, ou <code>null</code> se o indice nao existir.
	 */
	public final String getValue(int idx) {
		String value;
		// Same precondition as getKey: values must have been set by setData first, or this throws
		// NullPointerException.
		if ( idx >= 0 && idx < this.values.length ) {
			value = this.values[idx];
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * Obtem o comprimento do segmento de estrada, dado pelo seu numero de 
	 * coordenadas.
	 * 
	 * @return o numero de coordenadas.
	 */
	public final int getSize() {
		return this.size;
	}
	
	/**
	 * Define os detalhes do segmento.
	 * 
	 * @param type o tipo do segmento de estrada, definido como um inteiro. Assuma 
	 * o valor <code>PathSegment.UNKNOWN</code> caso o tipo nao seja conhecido.
	 * @param keys um vetor contendo as chaves de informacao sobre a estrada.
	 * @param values um vetor contendo os valores de cada chave, na respectiva ordem.
	 */
	public final void setData(int type, String[] keys, String[] values) {
		// The arrays are kept by reference, not copied, so later changes by the caller show
		// through getKey and getValue. values[i] pairs with keys[i].
		this.type = type;
		this.keys = keys;
		this.values = values;
	}
}
