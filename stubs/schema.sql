-- Stand-in for the restaurant's back-office database (cs_cardapio): the tables and columns the
-- app's SQL reads or writes on the server, and the function alfredFazerPedido that sends an order.

create table mxrepcfi (cficodrep int, cfinomrep text);

create table mxrpacfi (
  cficodrpa int primary key, cfidesrpa text, cfistarpa int default -1, cfiqferpa int default 0,
  cfiqmfrpa int default 0, cfiatvrpa char(1) default 'S', cfitagrpa text default '',
  cficmprpa int default 0, cficmpmsa int default 0, cfireprpa int default 0, cfimacrpa text default '',
  cfidiprpa text, cfitbhrpa text, cfivsirpa text, cfidabrpa text, cfinvbrpa int);

create table mxmsacfi (cficodmsa int);

create table mxpedcfi (
  cficodped int, cfifanped text, cfinclped text, cfidteped date, cfihorped text, cfirpaped int,
  cfirepped int, cfitpvped text, cfiqfeped int default 0, cfistaped text, cfidiaped int default 0,
  cfimsaped int default 0, cfinljped numeric, cfincxped int default 0, sr_recno serial,
  cfivalped numeric(12,2) default 0, cfirotped text, cficpiped text, cfiparped int, cfifpdped text,
  cficudped int, cfioriped text, cfiqmfped text);

create sequence mxitecfi_sq;

create table mxitecfi (
  cfipedite int, cfiproite text, cfidesite text, cfiqtdite numeric, cfiprcite numeric, cfiifpite text,
  cfiobsite text, cfialcite text, cfidatite date, cfihorite text,
  sr_recno int not null default nextval('mxitecfi_sq'), cfinspite int, cfimacite text, cfiprlite numeric,
  cfiacrite numeric, cfidscite numeric, cfitriite text, cfincmite text, cfivnmite text, cficsoite text,
  cfioriite text, cfirepite int, cfinljite int, cfiembite text, cfipcuite numeric, cfitesite int);

create table mxliscfi (
  cficodlis text, cfideslis text, cfiemblis text default 'UN', cfiprclis numeric(12,2),
  cfiimglis text default '', cfideplis int, cfict1lis int, cfiesplis text default '',
  cfitpvlis text default '0', cfigpflis int default 0, cfitealis int default 0, cfiqallis int default 0,
  cfiqfvlis int default 0, cfidoblis text default '', cfiemalis text default '', cfiupdlis text default '',
  cfipvmlis text default '', cfipevlis text default '', cficablis text default '', cfiodllis int default 0,
  cfipfrlis text default 'N', cfictxlis text default '', cfivpalis text default 'S',
  cfivfvlis text default 'S', cfiinalis text default '', cfiapclis text default '0', cfitrilis text,
  cfincmlis text, cfivnmlis text, cficsolis text, cfipculis numeric);

create table mxdepcfi (cficoddep int, cfidesdep text, cfiimgdep text, cfinivdep text, cfiteadep int default 0);
create table mxctgcfi (cficodctg int, cfidesctg text, cfiimgctg text, cfiteactg int default 0);
create table mxcarcfi (cficodcar int, cfiadmcar text);
create table mxgpfcfi (cficodgpf int, cfidesgpf text);
create table mxpfocfi (
  cfigpfpfo int, cficodpfo int, cfidespfo text, cfipropfo text default '', cfiopepfo text default '',
  cfiprcpfo numeric(12,2) default 0);

create table mxidicfi (cficodidi int, cfidesidi text);
create table mxidccfi (cfiidiidc int, cficodidc text, cfidesidc text);
create table mxidtcfi (cfiidiidt int, cfiarqidt text, cficodidt text, cfidesidt text, cfiespidt text);

create table mxlqvcfi (
  cfidialqv int, cfiprolqv text,
  cfiqa1lqv int default 0, cfiqa2lqv int default 0, cfiqa3lqv int default 0,
  cfiqj1lqv int default 0, cfiqj2lqv int default 0, cfiqj3lqv int default 0,
  cfima1lqv int default 0, cfima2lqv int default 0, cfima3lqv int default 0,
  cfimj1lqv int default 0, cfimj2lqv int default 0, cfimj3lqv int default 0);

create table mxcfgcfi (cficmpcfg text, cfivalcfg text);

create table mxthfcfi (
  cfidiathf int, cfipfuthf text,
  cfiaa1thf numeric(12,2), cfiac1thf numeric(12,2), cfija1thf numeric(12,2), cfijc1thf numeric(12,2),
  cfiaa2thf numeric(12,2), cfiac2thf numeric(12,2), cfija2thf numeric(12,2), cfijc2thf numeric(12,2),
  cfiaa3thf numeric(12,2), cfiac3thf numeric(12,2), cfija3thf numeric(12,2), cfijc3thf numeric(12,2));

create table mxvercfi (cfisisver text, cfinumver text, cfirlsver int);
create table versao_cardapio (versao text);

create table mxccccfi (cfictrccc text, cfiopeccc text, cfivalccc numeric(12,2), cfitipccc text);
create table mxcdpcfi (cficodcdp int, cfitdscdp text, cfibdscdp text);
create table mxtcpcfi (
  cfinumtcp text, cficdptcp int, cficputcp int, cfidtetcp date, cfidtvtcp date,
  cfid1stcp numeric(12,2), cfiddstcp numeric(12,2));
create table mxcodcfi (cficmpcod text, cfiseqcod int);

-- Runs the ';'-separated statements of one order as a whole: 1 when all ran, 2 (nothing kept) on any error.
-- A new order has the marker <ped> where its code goes; it gets max(cficodped) + 1.
create function alfredFazerPedido(p_sql text, p_seq int, p_rpa int, p_print text, p_check text)
returns int language plpgsql as $$
declare
  v_sql text := p_sql;
begin
  if position('<ped>' in v_sql) > 0 then
    v_sql := replace(v_sql, '<ped>', (select coalesce(max(cficodped), 0) + 1 from mxpedcfi)::text);
  end if;
  execute v_sql;
  return 1;
exception when others then
  return 2;
end;
$$;
