/*
 * Keeps one EntityManagerFactory per persistence-unit name in a static map and hands out a new
 * EntityManager from it on each request. A factory is created on the first request for its unit
 * and then reused. resetFactories closes every cached factory and starts an empty map, so the next
 * request rebuilds it.
 */
package pt.opensoft.jpa;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class JPAUtil {

	private static Map<String, EntityManagerFactory> entityManagerFactoriesMap;

	static {
		entityManagerFactoriesMap = new HashMap<String, EntityManagerFactory>();
	}

	public static void resetFactories() {
		if (entityManagerFactoriesMap != null) {
			for (EntityManagerFactory entityManagerFactory : entityManagerFactoriesMap
					.values()) {
				entityManagerFactory.close();
			}
		}
		// A fresh map means the next getEntityManager for any unit builds a new factory and
		// applies the overrides passed at that point.
		entityManagerFactoriesMap = new HashMap<String, EntityManagerFactory>();
	}

	public static EntityManager getEntityManager(String persistenceUnitId) {
		return getEntityManager(persistenceUnitId, new HashMap<String, String>());
	}

	public static EntityManager getEntityManager(String persistenceUnitId,
			Map<String, String> configOverrides) { // possible to set db host,
													// user, pwd, etc.
		if (!entityManagerFactoriesMap.containsKey(persistenceUnitId)) {
			// Overrides take effect only when this unit's factory is first created. A later call
			// with different overrides still gets its EntityManager from the cached factory as it
			// was first built.
			entityManagerFactoriesMap
					.put(persistenceUnitId, Persistence
							.createEntityManagerFactory(persistenceUnitId,
									configOverrides));
		}
		return entityManagerFactoriesMap.get(persistenceUnitId)
				.createEntityManager();
	}
}
