-- Stand-in data for the restaurant's back-office database: a small sample restaurant.
-- Pictures named here are in stubs/imagens/.

insert into mxrepcfi (cficodrep, cfinomrep) values (1, 'Carlos Garcom');

insert into mxcfgcfi (cficmpcfg, cfivalcfg) values
  ('CFIFECCFG', '6-12'),
  ('CFIHRACFG', '06:00-15:00'),
  ('CFIHRJCFG', '15:00-06:00'),
  ('CFITXSCFG', '10'),
  ('CFIMARCFG', 'C'),
  ('CFITFSCFG', 'S'),
  ('CFISMCCFG', 'N'),
  ('CFINLJCFG', '1'),
  ('CFISWICFG', 'Rede|1234'),
  ('CFIRD1CFG', '59.90'),
  ('CFIRD2CFG', '79.90'),
  ('CFIRD3CFG', '0'),
  ('CFIULCCFG', 'N'),
  ('CFIMTICFG', 'Bem-vindo!');

insert into mxrpacfi (cficodrpa, cfidesrpa, cfistarpa, cfiatvrpa, cfireprpa)
  select n, 'Comanda ' || n, case when n = 9 then -2 else -1 end, case when n = 10 then 'N' else 'S' end, 1
  from generate_series(1, 10) n;

insert into mxmsacfi (cficodmsa) select n from generate_series(1, 6) n;

insert into mxdepcfi (cficoddep, cfidesdep, cfiimgdep, cfinivdep) values
  (1, 'Bebidas', 'dep_bebidas.png', '1'),
  (2, 'Pratos', 'dep_pratos.png', '1');

insert into mxctgcfi (cficodctg, cfidesctg, cfiimgctg) values
  (10, 'Refrigerantes', 'ctg_refrigerantes.png'),
  (11, 'Sucos', 'ctg_sucos.png'),
  (20, 'Carnes', 'ctg_carnes.png'),
  (21, 'Massas', 'ctg_massas.png');

insert into mxliscfi (cficodlis, cfideslis, cfiprclis, cfiimglis, cfideplis, cfict1lis, cfitpvlis, cfigpflis, cfipfrlis, cficablis, cfiodllis) values
  ('01.10.001', 'Refrigerante Cola Lata', 6.50, 'lis_cola.png', 1, 10, '0', 0, 'N', '7891000100103', 1),
  ('01.10.002', 'Guarana Lata', 6.00, 'lis_guarana.png', 1, 10, '0', 0, 'N', '', 2),
  ('01.11.001', 'Suco de Laranja', 8.00, 'lis_suco_laranja.png', 1, 11, '0', 0, 'N', '', 3),
  ('01.11.002', 'Suco de Uva', 8.50, 'lis_suco_uva.png', 1, 11, '0', 0, 'N', '', 4),
  ('02.20.001', 'Picanha Grelhada', 45.90, 'lis_picanha.png', 2, 20, '2', 0, 'S', '', 5),
  ('02.20.002', 'Frango Grelhado', 32.50, 'lis_frango.png', 2, 20, '1', 0, 'N', '', 6),
  ('02.21.001', 'Espaguete', 29.90, 'lis_espaguete.png', 2, 21, '1', 1, 'N', '', 7),
  ('02.21.002', 'Lasanha', 34.90, 'lis_lasanha.png', 2, 21, '0', 0, 'N', '', 8);

insert into mxgpfcfi (cficodgpf, cfidesgpf) values (1, 'Molhos');
insert into mxpfocfi (cfigpfpfo, cficodpfo, cfidespfo, cfiprcpfo) values
  (1, 1, 'BOLONHESA', 0),
  (1, 2, 'QUATRO QUEIJOS', 4.50),
  (1, 3, 'PESTO', 0);

insert into mxcarcfi (cficodcar, cfiadmcar) values (1, 'Visa'), (2, 'Mastercard');

insert into mxidtcfi (cfiidiidt, cfiarqidt, cficodidt, cfidesidt, cfiespidt) values
  (2, 'LIS', '01.11.001', 'Orange juice', ''),
  (2, 'LIS', '02.20.001', 'Grilled picanha', '');

insert into mxlqvcfi (cfidialqv, cfiprolqv, cfiqa1lqv, cfiqj1lqv, cfima1lqv, cfimj1lqv) values
  (1, '02.20.002', 2, 2, 1, 1);

insert into mxthfcfi (cfidiathf, cfipfuthf,
    cfiaa1thf, cfiac1thf, cfija1thf, cfijc1thf,
    cfiaa2thf, cfiac2thf, cfija2thf, cfijc2thf,
    cfiaa3thf, cfiac3thf, cfija3thf, cfijc3thf)
  select d, '0', 59.90, 29.90, 59.90, 29.90, 79.90, 39.90, 79.90, 39.90, 0.00, 0.00, 0.00, 0.00
  from generate_series(1, 7) d;

insert into mxvercfi (cfisisver, cfinumver, cfirlsver) values ('ALF', '1.0', 12);
insert into versao_cardapio (versao) values ('1.0.12');

insert into mxcodcfi (cficmpcod, cfiseqcod) values ('CFICODPED', 0);
