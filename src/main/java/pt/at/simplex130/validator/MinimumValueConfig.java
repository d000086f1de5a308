package pt.at.simplex130.validator;

import java.util.HashMap;
import java.util.Map;

import pt.at.simplex130.util.BemServicoTipoEnum;
import pt.at.simplex130.util.EntidadeEnum;
import pt.at.simplex130.util.ValidatorUtil;

/**
 * Table of minimum values per entity and goods/service type, looked up by a string key built from
 * both.
 */
public class MinimumValueConfig {

	static final MinimumValueConfig[] CONFIG = {
		new MinimumValueConfig(EntidadeEnum.A, BemServicoTipoEnum.TIPO_1, 24940L),
		new MinimumValueConfig(EntidadeEnum.A, BemServicoTipoEnum.TIPO_2, 99760L),
		new MinimumValueConfig(EntidadeEnum.B, BemServicoTipoEnum.TIPO_1, 99760L),
		new MinimumValueConfig(EntidadeEnum.B, BemServicoTipoEnum.TIPO_2, 9970L)
	};

	/**
	 * Static initialisers run in textual order, so CONFIG must be declared before this map and the
	 * block that fills it. A later entry with the same key overwrites an earlier one.
	 */
	private static final Map<String, Long> CONFIG_MAP = new HashMap<String, Long>();

	static {
		for (MinimumValueConfig config : CONFIG) {
			CONFIG_MAP.put(config.getKey(), config.minValue);
		}
	}
	
	private static final String NULL = "_NULL_";
	EntidadeEnum entidade;
	BemServicoTipoEnum tipoBemSer;
	long minValue;
	
	/**
	 * The key is the entity code followed by the type, or by "_NULL_" when there is no type. That
	 * "_NULL_" key is the entity-only fallback.
	 */
	private static String generateKey(String codEntidade, BemServicoTipoEnum tipoBemServ) {
		StringBuilder builder = new StringBuilder();
		builder.append(codEntidade);
		if (tipoBemServ != null) {
			builder.append(tipoBemServ);
		} else {
			builder.append(NULL);
		}
		return builder.toString();
	}

	/**
	 * Returns a minimum value associated with a combination of Entidade and TipoBemSer.
	 * If there is no corresponding minimum value found, it will return the minimum value
	 * corresponding to the Entidade only. (given in the other case, TipoBemSer is set to NULL)
	 */
	public static Long getMinValue(String codEntidade, long codBemServ) {
		// An unrecognised code gives a null type and goes straight to the entity-only lookup. The
		// result is null when neither key is in the map.
		BemServicoTipoEnum tipo = ValidatorUtil.getTipoBemServico(codBemServ);
		if (tipo != null) {
			Long result = MinimumValueConfig.CONFIG_MAP.get(generateKey(codEntidade, tipo));
			if (result != null) {
				return result;
			}
		}
		return CONFIG_MAP.get(generateKey(codEntidade, null));
	}

	/**
	 * minValue is unboxed, so a null value throws NullPointerException.
	 */
	public MinimumValueConfig(EntidadeEnum entidade, BemServicoTipoEnum tipoBemSer, Long minValue) {
		this.entidade = entidade;
		this.tipoBemSer = tipoBemSer;
		this.minValue = minValue;
	}

	public String getKey() {
		return generateKey(entidade.getCodigo(), tipoBemSer);
	}
	
}
