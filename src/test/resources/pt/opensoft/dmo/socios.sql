CREATE TABLE Socio (
    id int NOT NULL,
    nome varchar(40) NOT NULL,
    quota decimal(8,2),
    nascimento date NULL
);
ALTER TABLE Socio ADD PRIMARY KEY (id);

CREATE TABLE Cartao (
    numero bigint NOT NULL,
    socio int NOT NULL,
    status char(1) NOT NULL,
    statusDate datetime NULL
);
ALTER TABLE Cartao ADD PRIMARY KEY (numero);

CREATE VIEW CartaoSocio (numero, nome) AS SELECT Cartao.numero, Socio.nome FROM Cartao, Socio WHERE Cartao.socio = Socio.id;

CREATE VIEW SocioNome (id, nome) AS SELECT id, nome FROM Socio;
