CREATE TABLE dfe_sequence_cache (orderId TEXT, cnpj TEXT, serie INTEGER, modelo INTEGER, tipoAmbiente INTEGER, numeroRetornado INTEGER, data TEXT);
